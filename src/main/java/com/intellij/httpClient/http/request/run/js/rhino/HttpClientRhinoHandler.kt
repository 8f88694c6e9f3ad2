/*
 * Compiles and runs JavaScript handler scripts for the HTTP client on the Rhino engine, including
 * CommonJS-style modules with imports and exports. The inner compileScript turns source text into
 * a Rhino Script and gathers syntax errors through a custom ErrorReporter. The public overload
 * turns those errors into printed messages and an ExecutionException. prepareAndExec runs a module
 * graph depth-first: each module gets its own NativeObject scope whose parent is the shared
 * initial scope, and imported names are wired in as accessor properties that read from the
 * exporting module's scope. Runtime RhinoExceptions are reduced to stack frames from known
 * sources, printed to stderr and rethrown as ExecutionException.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.run.CommonJsScript
import com.intellij.httpClient.http.request.run.HttpClientCommonJsHandler
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.js.CommonJsModule
import com.intellij.httpClient.http.request.run.js.CompilationError
import com.intellij.httpClient.http.request.run.js.HttpClientHandlerJsonPathSupport
import com.intellij.httpClient.http.request.run.js.jsContext
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.util.NlsSafe
import com.jayway.jsonpath.Configuration
import org.mozilla.javascript.Context
import org.mozilla.javascript.ErrorReporter
import org.mozilla.javascript.EvaluatorException
import org.mozilla.javascript.JavaScriptException
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Script
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.ScriptStackElement
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.WrappedException

@Suppress("ClassName", "ObjectLiteralToLambda", "UNUSED_PARAMETER", "UnstableApiUsage", "DuplicatedCode")
abstract class HttpClientRhinoHandler
  : HttpClientCommonJsHandler<Script, CommonJsScript<Script>>(
  preludeSourceName = Companion.preludeSourceName,
  placeHolder = PLACEHOLDER
) {

  companion object {
    /**
     * Used inside currentSourceName, and as the file label for syntax errors when no source URL is
     * given.
     */
    internal const val FUNCTION_NAME = "jsHandler"
    private const val PLACEHOLDER = "//<CUSTOM_SCRIPT_PLACEHOLDER>"

    /**
     * Default source name for scripts compiled without a path; stack frames carrying this name get
     * their line numbers shifted and relabeled.
     */
    @JvmStatic
    internal val currentSourceName: String
      get() = "<$FUNCTION_NAME script>"

    /**
     * Frames with this source name are dropped from reported stack traces.
     */
    @JvmStatic
    internal val preludeSourceName: String
      get() = "<HTTP Client handler prelude>"

    @JvmStatic
    internal val stdlibSourceName: String
      get() = "<HTTP Client handler stdlib>"

    /**
     * Counted as a known source, so exceptions raised there get a full stack trace instead of only
     * a message.
     */
    @JvmStatic
    internal val tmpUtilSourceName: String
      get() = "#tmp-utils"

    private val LOG = logger<HttpClientRhinoHandler>()
  }

  // Enters a Rhino context for each call and always exits it in finally, even when compilation
  // throws. scriptStartLine only shifts the line numbers stored in collected errors;
  // sourceLineOffset shifts the line numbering that Rhino itself assigns.
  override suspend fun compileScript(str: String, scriptStartLine: Int, sourceLineOffset: Int, path: String?): CommonJsScript<Script> {
    val start = System.currentTimeMillis()
    val context = Context.enter()
    context.languageVersion = Context.VERSION_ES6
    val compilationErrors = mutableListOf<CompilationError>()
    try {
      // Level -1 makes Rhino interpret the script instead of generating bytecode.
      context.optimizationLevel = -1
      // The previous reporter is kept so that warnings and runtime errors still go to it; only
      // syntax errors are intercepted.
      val current = context.errorReporter
      // Collects syntax errors instead of failing on the first one
      context.setErrorReporter(object : ErrorReporter {
        override fun warning(message: String?, sourceName: String?, line: Int, lineSource: String?, lineOffset: Int) {
          current.warning(message, sourceName, line, lineSource, lineOffset)
        }

        override fun error(message: String?, sourceName: String?, line: Int, lineSource: String?, lineOffset: Int) {
          compilationErrors.add(CompilationError(message.orEmpty(), line - scriptStartLine, lineOffset,
                                                 lineSource.orEmpty(), sourceName.orEmpty()))
        }

        override fun runtimeError(message: String?, sourceName: String?, line: Int, lineSource: String?, lineOffset: Int): EvaluatorException =
          current.runtimeError(message, sourceName, line, lineSource, lineOffset)
      })
      val script = context.compileString(str, path ?: currentSourceName, 1 + sourceLineOffset, null)
      return CommonJsScript(script)
    }
    catch(ex: EvaluatorException) {
      // After reporting syntax errors, Rhino throws one summary exception whose text gives the
      // error count. Matching that exact text separates the summary from other evaluator errors,
      // which are rethrown unchanged.
      if (ex.details() == getCompilerErrorMessage(compilationErrors)) {
        throw CompilationErrorException(compilationErrors)
      }
      else {
        throw ex
      }
    }
    finally {
      Context.exit()
      LOG.debug("Compiled Rhino script in ${System.currentTimeMillis() - start}ms")
    }
  }

  // Builds Rhino's own "got N syntax errors" text for the given list size, which is the string
  // compared against in compileScript.
  override fun getCompilerErrorMessage(compilationErrors: List<CompilationError>): String? =
    ScriptRuntime.messageProvider.getMessage("msg.got.syntax.errors", arrayOf(compilationErrors.size))

  override fun loader(): HttpClientCommonJsHandler<Script, CommonJsScript<Script>>.CommonJsLoader<Script, CommonJsModule<Script>> = Loader()

  inner class Loader : HttpClientCommonJsHandler<Script, CommonJsScript<Script>>.CommonJsLoader<Script, CommonJsModule<Script>>()

  // Compiles the bundled stdlib script and runs it in scope while __args holds three helper
  // objects. The jsonPathSupport helper ignores its Configuration and converts values with
  // Context.javaToJS against this scope.
  internal suspend fun initStdLib(context: Context, scope: ScriptableObject) {
    val args = mapOf(
      "urlSearchParamsSupport" to { s: Any -> HttpClientUrlSearchParamsSupport.create(context, s) },
      "jsonPathSupport" to HttpClientHandlerJsonPathSupport { value: Any, _: Configuration -> Context.javaToJS(value, scope) },
      "logSupport" to HttpClientHandlerLogSupport(this::printStdout, this::printStderr)
    )

    val script = readJsHandlerTemplate("/com/intellij/httpClient/http/request/run/js/rhino/js-rhino-stdlib.js")
    val scriptStart = 0
    // Uses the five-argument overload, so syntax errors are printed and rethrown as
    // ExecutionException; a start line of 0 leaves error lines unshifted.
    val compiledScript = compileScript(script, stdlibSourceName, scriptStart, 0, stdlibSourceName)

    scope.runWithObjectInScope("__args", args) {
      compiledScript.raw.exec(context, scope)
    }
  }

  /**
   * @return the exported scope from the `module` and set of all the dependency module paths file paths
   */
  internal suspend fun prepareAndExec(module: CommonJsModule<Script>, initialScope: ScriptableObject)
    : Pair<ScriptableObject, Set<String>> {
    val context = jsContext()
    // Maps each visited module to its scope. It serves as the visited set during recursion and,
    // afterwards, as the source of the returned dependency paths, which include the module itself.
    val moduleScopeMap = mutableMapOf<CommonJsModule<Script>, ScriptableObject>()
    val scope = prepareAndExecImpl(context, module, initialScope, moduleScopeMap)
    return scope to moduleScopeMap.keys.mapTo(mutableSetOf()) { it.moduleFile.presentableUrl }
  }

  private suspend fun prepareAndExecImpl(
    context: Context,
    module: CommonJsModule<Script>,
    initialScope: ScriptableObject,
    prepared: MutableMap<CommonJsModule<Script>, ScriptableObject>
  ): ScriptableObject {
    // Checked once per module, so cancellation is noticed even in deep dependency graphs.
    checkCanceled()
    val scope = NativeObject()
    scope.parentScope = initialScope
    // Registered before the dependencies are handled, so a cycle back to this module finds its
    // scope instead of recursing without end. Because imports are accessors, values are read only
    // when they are accessed.
    prepared[module] = scope

    for (dependency in module.dependencies) {
      val (importDescriptor, exportModule, matchingExports) = dependency

      if (exportModule !in prepared) {
        prepareAndExecImpl(context, exportModule, initialScope, prepared)
      }
      // Always present here: either it was already in the map or the recursive call just added it.
      val exportScope = prepared[exportModule]!!

      // Direct import of default export, i.e.: import defaultName from 'exportModulePath'
      if (importDescriptor.defaultName != null) {
        // first throws if the exporting module declares no default export.
        val defaultExport = exportModule.exports.first { it.isDefault }
        scope.propagatePropertyFrom(exportScope, importDescriptor.defaultName.value, defaultExport.runtimeName.value)
      }

      // Wildcard export of all the properties under a new name, i.e.: import * as newName from 'exportModulePath'
      if (importDescriptor.namespace != null) {
        val newExportScope = NativeObject()
        for (export in exportModule.exports) {
          checkCanceled()
          // In the namespace object a default export appears under the key "default"; every other
          // export keeps its exported name.
          val exportName = if (export.isDefault) "default" else export.exportName.value
          newExportScope.propagatePropertyFrom(exportScope, exportName, export.runtimeName.value)
        }

        // Imported scope can't be modified
        newExportScope.sealObject()
        // The sealed object is bound as a const, so the namespace name cannot be rebound in the
        // importing scope.
        scope.putConst(importDescriptor.namespace.value, scope, newExportScope)
      }

      // Named import of one or more of the exported properties, i.e.:
      //   import { firstProperty, secondProperty } from 'exportModulePath'
      // or
      //   import { firstProperty as first, secondProperty as second } from 'exportModulePath'
      for ((importItem, export) in matchingExports) {
        // The local runtime name of the import is linked to the runtime name of the matching
        // export, which covers both plain and renamed imports.
        scope.propagatePropertyFrom(exportScope, importItem.runtimeName.value, export.runtimeName.value)
      }
    }

    try {
      // Runs only after every import property is defined, so top-level code can read its imports.
      module.script.exec(context, scope)
    }
    catch(ex: RhinoException) {
      // Line offset 0 because a module is a whole file. Every module visited so far counts as
      // loaded, so its frames stay in the trace.
      throwRhinoExceptionWithCorrectPath(ex, sourceFileUrl = module.moduleFile.presentableUrl, scriptLineOffset = 0,
                                         loadedFiles = prepared.keys.mapTo(mutableSetOf()) { it.moduleFile.presentableUrl.toString() })
    }
    return scope
  }

  private fun ScriptableObject.propagatePropertyFrom(otherScope: ScriptableObject, name: String, propagatedName: String) {
    // The getter reads otherScope on each access, so later changes in the exporting module are
    // visible. The setter writes back to it but throws a JS error when the exported binding is
    // const.
    defineProperty(name, { otherScope.get(propagatedName, otherScope) },
                   { newValue ->
                     if (otherScope.isConst(propagatedName)) {
                       throw ScriptRuntime.constructError("Execution error", "cannot assign const")
                     }
                     otherScope.put(propagatedName, otherScope, newValue)
                   }, 0)
  }

  // Always throws. Exceptions from sources outside the known names and loadedFiles report only
  // their message. Otherwise the exception is unwrapped and its message is joined with the
  // filtered stack frames; if no frame survives, only the message is used.
  internal fun throwRhinoExceptionWithCorrectPath(rhinoException: RhinoException, @NlsSafe sourceFileUrl: String?, scriptLineOffset: Int, loadedFiles: Set<String> = emptySet()): Nothing {
    if (rhinoException.sourceName() != currentSourceName
        && rhinoException.sourceName() != preludeSourceName
        && rhinoException.sourceName() != tmpUtilSourceName
        && rhinoException.sourceName() !in loadedFiles) {
      // The exception doesn't come from a known script: report only its message
      printStderr(rhinoException.message!!)

      throw ExecutionException(rhinoException.message)
    }

    val thrownException = unwrapException(rhinoException)

    val errorMessage = thrownException.extractErrorMessage()
    val stackTrace = thrownException.extractStackTrace(sourceFileUrl, scriptLineOffset, loadedFiles)

    if (stackTrace.isEmpty()) {
      printStderr(thrownException.exception.message!!)

      throw ExecutionException(thrownException.exception.message)
    }

    // Output is the message, then one formatted line per frame, each on a new line indented by two
    // spaces.
    val errorLog = stackTrace.joinToString(prefix = "$errorMessage\n  ", separator = "\n  ") { stackElement ->
      HttpClientExecutorBundle.message("rest.client.handler.script.runtime.full.error",
                                       stackElement.functionName ?: "<anonymous>",
                                       stackElement.fileName,
                                       stackElement.lineNumber)
    }
    printStderr(errorLog)

    throw ExecutionException(errorLog)
  }

  private fun unwrapException(e: RhinoException): ThrownExceptionInfo {
    // When script code throws an Error object that holds a Java RhinoException in its
    // "rhinoException" property, that inner exception is reported instead. Any other thrown value
    // or exception type falls back to e.
    if (e is JavaScriptException) {
      val err = e.value as? ScriptableObject
      if (err != null) {
        // A JS Error may carry the original Rhino exception
        val info = err.takeIf { it.className == "Error" }
          ?.get("rhinoException", err)
          ?.let { it as? NativeJavaObject }
          ?.unwrap()
          ?.let { it as? RhinoException }
          ?.let { ThrownExceptionInfo(it) }
        if (info != null) return info
      }
    }
    return ThrownExceptionInfo(e)
  }

  @JvmInline
  private value class ThrownExceptionInfo(val exception: RhinoException) {
    fun extractErrorMessage(): String {
      // For a Java exception thrown through script code, its message is formatted with the bundle,
      // or becomes an empty string if it has none; other exceptions use Rhino's details().
      val errorMessage = if (exception is WrappedException) {
        exception.wrappedException.message?.let { HttpClientExecutorBundle.message("rest.client.handler.script.runtime.error", it) } ?: ""
      }
      else {
        exception.details()
      }
      return errorMessage
    }

    fun extractStackTrace(sourceFileUrl: String?, scriptLineOffset: Int, loadedFiles: Set<String>): List<ScriptStackElement> {
      return exception.scriptStack.mapNotNull { stackElement ->
        when (stackElement.fileName) {
          HttpClientRhinoHandler.preludeSourceName -> null // Method frame inside the prelude
          currentSourceName -> {
            if (stackElement.lineNumber < 0) return@mapNotNull null
            // Fix up the line number by the script line offset
            val fixedLineNumber = stackElement.lineNumber - scriptLineOffset
            ScriptStackElement(sourceFileUrl ?: currentSourceName, stackElement.functionName, fixedLineNumber)
          }
          else -> {
            // Check if CJS module is in the loadedFiles set
            if (stackElement.fileName in loadedFiles) stackElement
            else null
          }
        }
      }
    }
  }

  // Carries the collected syntax errors from the inner compileScript to the public overload.
  private class CompilationErrorException(val errors: List<CompilationError>) : RuntimeException()

  /**
   * @return a JS array of all the variable entries of [global]
   */
  internal fun toVariablesArray(global: HttpRequestGlobalContext.HttpClientVariables, scope: Scriptable): NativeArray {
    /**
     * Each entry of allVars becomes one array element. The prototype is set to the scope's Array
     * prototype so that JS array methods work on it.
     */
    val vars = global.allVars.entries.toTypedArray()
    val array = NativeArray(vars)
    array.prototype = ScriptableObject.getClassPrototype(scope, "Array")
    return array
  }

  // The wrapper object's entries are defined as constants. It is bound under name only while
  // executable runs and is deleted afterwards.
  internal fun ScriptableObject.runWithObjectInScope(name: String, obj: Map<String, Any?>, executable: () -> Unit) {
    val nativeObj = NativeObject()
    obj.forEach { (name, any) -> nativeObj.putConst(name, nativeObj, any) }

    this.put(name, this, nativeObj)
    executable.invoke()
    this.delete(name)
  }

  // Reports compile failures by printing to stderr and throwing ExecutionException.
  override suspend fun compileScript(text: String, sourceFileUrl: String?, scriptStartLine: Int, sourceLineOffset: Int, path: String?): CommonJsScript<Script> {
    try {
      return compileScript(text, scriptStartLine, sourceLineOffset, path = path)
    }
    catch(ex: RhinoException) {
      printStderr(ex.message!!)
      throw ExecutionException(ex.message)
    }
    catch(compilationErrorException: CompilationErrorException) {
      val compilerErrors = compilationErrorException.errors.map {
        // Errors from the default source name are labeled with sourceFileUrl, or with
        // FUNCTION_NAME if that is null; errors from other sources keep their own file name.
        val fileUrl = if (it.fileName != currentSourceName) it.fileName
        else sourceFileUrl ?: FUNCTION_NAME
        getCompileError(it.message, it.source, fileUrl, it.line, it.column)
      }
      val combinedErrors = compilerErrors.joinToString("\n\n") { it.fullError }
      printStderr(combinedErrors)
      // All errors are printed, separated by blank lines, but the exception carries only the
      // notification text of the first one.
      throw ExecutionException(compilerErrors.first().notificationError)
    }
  }
}
