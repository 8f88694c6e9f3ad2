/*
 * Runs JavaScript handler scripts that use import/export syntax, in the manner of CommonJS
 * modules. A user script is stripped of its import/export statements, injected into a template
 * resource in place of placeHolder, and compiled by the subclass; each import is then resolved to
 * a file, compiled and linked as a dependency. An inner loader resolves imports recursively and
 * caches modules by file. Preprocessing failures are turned into a caret-annotated message on
 * stderr and an ExecutionException, and console output needs printer to be set.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.CommonJsModule
import com.intellij.httpClient.http.request.run.js.CommonModuleDependency
import com.intellij.httpClient.http.request.run.js.CompilationError
import com.intellij.httpClient.http.request.run.js.ExportImportProcessingException
import com.intellij.httpClient.http.request.run.js.ExportImportProcessor
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findFileOrDirectory
import com.intellij.openapi.vfs.isFile
import com.intellij.openapi.vfs.readText
import java.io.IOException
import org.jetbrains.annotations.Nls

/**
 * Used only to trace the fully assembled handler script in initScript.
 */
private val LOG: Logger = logger<HttpClientCommonJsHandler<*, *>>()

abstract class HttpClientCommonJsHandler<U, S : CommonJsScript<U>>(
  val preludeSourceName: String,
  val placeHolder: String
) {
  // While this is null, all output is dropped, including the error text printed by
  // throwPreprocessorException.
  protected var printer: HttpClientOutputPrinter? = null

  fun printStdoutAsJson(obj: String) {
    printer?.print(obj, HttpClientOutputPrinter.TextType.JSON_OUTPUT)
  }

  fun printStdout(text: String) {
    printer?.print(text, HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
  }

  protected fun printStderr(text: String) {
    printer?.print(text, HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
  }

  // Subclasses supply compilation; the five-argument overload below also receives a source file
  // URL, which initScript, loadModule and compilePrelude pass.
  protected abstract suspend fun compileScript(text: String, scriptStartLine: Int, sourceLineOffset: Int, path: String?): S

  internal abstract fun getCompilerErrorMessage(compilationErrors: List<CompilationError>): String?

  protected fun readJsHandlerTemplate(fileName: String): String {
    // The resource is looked up relative to the runtime subclass through javaClass. A missing
    // resource, or an IOException from opening or closing the stream, becomes the "not found"
    // ExecutionException, while a failure during reading becomes the "failed reading" one.
    return try {
      javaClass.getResourceAsStream(fileName).use { inputStream ->
        if (inputStream == null) {
          throw ExecutionException(HttpClientExecutorBundle.message("http.request.file.0.is.not.found.error.message", fileName))
        }
        try {
          inputStream.reader().buffered().use {
            it.readText()
          }
        }
        catch (e: IOException) {
          throw ExecutionException(HttpClientExecutorBundle.message("http.request.failed.reading.0.error.message", fileName))
        }
      }
    }
    catch (e: IOException) {
      throw ExecutionException(HttpClientExecutorBundle.message("http.request.file.0.is.not.found.error.message", fileName))
    }
  }

  protected suspend fun compilePrelude(fileName: String): S {
    val text = readJsHandlerTemplate(fileName)

    // A prelude is compiled as is, with preludeSourceName as both source name and path and no line
    // shifts.
    return compileScript(text, preludeSourceName, 0, 0, preludeSourceName)
  }

  protected abstract suspend fun compileScript(text: String, sourceFileUrl: String?, scriptStartLine: Int, sourceLineOffset: Int, path: String?): S

  internal fun throwPreprocessorException(path: String,
                                          text: String,
                                          exception: ExportImportProcessingException,
                                          lineOffset: Int): Nothing {
    val lineColumn = StringUtil.offsetToLineColumn(text, exception.offset)
    val problemLine = text.getLine(lineColumn.line)!!

    val error = getCompileError(exception.errorDescription, problemLine, path, lineColumn.line + lineOffset + 1, lineColumn.column)
    // The console gets the full message with its code snippet, while the exception carries only
    // the short title used for notifications.
    printStderr(error.fullError)
    throw ExecutionException(error.notificationError)
  }

  // Returns the text of the given zero-based line, or null if a line break is missing before it.
  private fun String.getLine(line: Int): String? {
    var startOfLine = 0
    var currentLine = 0
    while (startOfLine < length && currentLine < line) {
      val endOfLine = indexOfAny(listOf("\r\n", "\n", "\r"), startOfLine)
      if (endOfLine == -1) return null

      // A CRLF pair counts as a single line break.
      startOfLine = if (startsWith("\r\n", endOfLine)) endOfLine + 2
      else endOfLine + 1
      currentLine++
    }

    // The line ends at its next break, or at the end of the text when it is the last line.
    return substring(startOfLine, indexOfAny(listOf("\r\n", "\n", "\r"), startOfLine).takeIf { it != -1 } ?: length)
  }

  protected fun getCompileError(@Nls description: String,
                                @NlsSafe line: String?,
                                @NlsSafe path: String,
                                lineNumber: Int,
                                columnNumber: Int): CompileError {
    val title = HttpClientExecutorBundle.message("rest.client.handler.script.compilation.error.heading", description)
    val errorLine = HttpClientExecutorBundle.message("rest.client.handler.script.compilation.error.at.position",
                                                     path,
                                                     lineNumber)

    // The caret line puts columnNumber spaces before ^, so column 4 marks the fifth character;
    // when line is null, the snippet is left out.
    val code = line?.let { it + "\n" + " ".repeat(columnNumber) + "^\n" } ?: ""

    val error = title + "\n" + code + errorLine
    return CompileError(error, title)
  }

  // Returns the compiled module and the zero-based template line where the user script begins.
  // Preprocessing errors are reported against the original script text, shifted by
  // sourceLineOffset.
  internal open suspend fun initScript(script: String, fileName: String, sourceFile: VirtualFile, sourceLineOffset: Int): Pair<CommonJsModule<U>, Int> {
    // The script's own exports are ignored, and its module is built with an empty export list.
    val (_, imports, vanillaScript) = try {
      ExportImportProcessor(script).process()
    }
    catch (e: ExportImportProcessingException) {
      throwPreprocessorException(sourceFile.presentableUrl, script, e, sourceLineOffset)
    }

    val readHandlerScript = readJsHandlerTemplate(fileName)
    val injectionPlace = readHandlerScript.indexOf(placeHolder)
    val injectionLineColumn = StringUtil.offsetToLineColumn(readHandlerScript, injectionPlace)
    // The injected script's line in the template is taken before replacement from the placeholder's
    // offset.
    val handlerScript = readHandlerScript.replaceRange(injectionPlace until injectionPlace + placeHolder.length, vanillaScript).toString()

    if (LOG.isTraceEnabled) {
      LOG.trace(handlerScript)
    }

    sourceFile.isFile
    val scriptContent = compileScript(handlerScript, sourceFile.presentableUrl, injectionLineColumn.line, sourceLineOffset, null)
    val scriptModule = CommonJsModule<U>(sourceFile, scriptContent.raw, listOf())
    // One loader serves every import of this script, so a file reached through several imports is
    // compiled once via its alreadyLoaded cache.
    val loader = loader()
    for (i in imports) {
      // Imports resolve relative to the request file's directory. An unresolved module is reported
      // at the offset of its from clause in the original script.
      val loadedModule = loader.loadModule(sourceFile.parent!!, i.from.value) ?: run {
        val unresolvedModuleError = ExportImportProcessingException(
          i.from.offset,
          HttpClientExecutorBundle.message("http.client.export.import.processor.unresolved.module.message", i.from.value)
        )

        throwPreprocessorException(sourceFile.presentableUrl, script, unresolvedModuleError, sourceLineOffset)
      }

      val exports = try {
        // The import is checked against the loaded module's exports, and its processing errors are
        // reported like other preprocessing errors.
        i.match(loadedModule.exports)
      }
      catch (e: ExportImportProcessingException) {
        throwPreprocessorException(sourceFile.presentableUrl, script, e, sourceLineOffset)
      }

      scriptModule.dependencies.add(CommonModuleDependency(i, loadedModule, exports))
    }

    return scriptModule to injectionLineColumn.line
  }

  protected abstract fun loader(): CommonJsLoader<U, CommonJsModule<U>>

  // The same localized message is both printed to stderr and used as the exception text.
  fun throwScriptInInvalidStateError(): Nothing {
    printStderr(HttpClientExecutorBundle.message("rest.client.request.pre.request.handler.failed.on.execution"))
    throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.pre.request.handler.failed.on.execution"))
  }

  data class CompileError(val fullError: String, @NlsContexts.DialogMessage val notificationError: String)

  // Both exception types carry a currentClientState value alongside their message.
  class ExitScriptException(message: String, val currentClientState: Any?) : RuntimeException(message)

  class AssertException(message: String?, val currentClientState: Any?) : RuntimeException(message)

  // The loader is an inner class so that it can use the outer handler's compileScript and error
  // reporting.
  abstract inner class CommonJsLoader<T, M : CommonJsModule<T>> {
    /**
     * Keyed by the resolved file, so different import strings that name the same file share one
     * module.
     */
    internal val alreadyLoaded: MutableMap<VirtualFile, M> = mutableMapOf()

    /**
     * The exact name is tried first and must be a regular file. Only a name without an extension
     * falls back to adding .js: "utils" may resolve to utils.js, but a missing "lib.mjs" gives
     * null.
     */
    private suspend fun resolvePath(parentPath: VirtualFile, moduleName: String): VirtualFile? {
      val defaultPath = readAction {
        parentPath.findFileOrDirectory(moduleName)
      }
      if (defaultPath != null && defaultPath.isFile) {
        return defaultPath
      }

      if (!FileUtil.extensionEquals(moduleName, "")) {
        return null
      }

      readAction {
        parentPath.findFileOrDirectory("$moduleName.js")
      }.let {
        if (it != null && it.isFile) return it
      }

      return null
    }

    suspend fun loadModule(parentPath: VirtualFile, moduleName: String): CommonJsModule<T>? {
      // Checked on each call, so a long recursive import chain stops when the run is cancelled.
      checkCanceled()

      val moduleFile = resolvePath(parentPath, moduleName) ?: return null
      val module = alreadyLoaded[moduleFile]
      if (module != null) {
        return module
      }

      val source = readAction {
        moduleFile.readText()
      }

      val (exports, imports, vanillaJs) = try {
        ExportImportProcessor(source).process()
      }
      catch (e: ExportImportProcessingException) {
        throwPreprocessorException(moduleFile.presentableUrl, source, e, 0)
      }

      val defaultExport = exports.filter { it.isDefault }
      // Only one default export is allowed; the error points at the second default export found.
      if (defaultExport.size > 1) {
        val error = ExportImportProcessingException(
          defaultExport[1].exportName.offset, HttpClientExecutorBundle.message("http.client.export.import.processor.ambiguous.default.export.message")
        )
        throwPreprocessorException(moduleFile.presentableUrl, source, error, 0)
      }

      // Module text is compiled from its first line, which is why errors in this method use line
      // offset 0.
      val exportScript = compileScript(vanillaJs, moduleFile.presentableUrl, 0, 0, moduleFile.presentableUrl)
      val scriptModule = CommonJsModule<T>(moduleFile, exportScript.raw as T, exports)
      @Suppress("UNCHECKED_CAST")
      alreadyLoaded[moduleFile] = scriptModule as M

      for (i in imports) {
        // Nested imports resolve against the importing module's own directory, not the request
        // file's.
        val loadedModule = loadModule(moduleFile.parent!!, i.from.value)
          ?: run {
            val unresolvedModuleError = ExportImportProcessingException(
              i.from.offset,
              HttpClientExecutorBundle.message("http.client.export.import.processor.unresolved.module.message", i.from.value)
            )
            throwPreprocessorException(moduleFile.presentableUrl, source, unresolvedModuleError, 0)
          }

        val dep = try {
          i.match(loadedModule.exports)
        }
        catch (e: ExportImportProcessingException) {
          throwPreprocessorException(moduleFile.presentableUrl, source, e, 0)
        }

        scriptModule.dependencies.add(CommonModuleDependency(i, loadedModule, dep))
      }

      return scriptModule
    }
  }
}
