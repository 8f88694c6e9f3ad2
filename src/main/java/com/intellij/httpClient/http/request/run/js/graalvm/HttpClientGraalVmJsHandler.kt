/*
 * Base for running HTTP client handler scripts on GraalVM JavaScript. initScript splices the user
 * script into a handler template at the placeholder and compiles the result as an ES module; any
 * PolyglotException is turned into an ExecutionException whose line numbers are shifted back into
 * the user's file using placeholderOffset and the script's line offset. rawJsContext builds every
 * polyglot Context used here, limiting host class lookup to a fixed list and routing file access
 * through GraalJsFileSystem. initDynamicVariables publishes dynamic variables into the JS
 * bindings, sharing one map of nested proxy objects so dotted names with a common prefix land in
 * the same objects.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.run.CommonJsScript
import com.intellij.httpClient.http.request.run.HttpClientCommonJsHandler
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.js.CommonJsModule
import com.intellij.httpClient.http.request.run.js.CompilationError
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import com.intellij.httpClient.http.request.run.js.jsContext
import com.intellij.httpClient.http.request.run.js.graalvm.dom.DOMParser
import com.intellij.httpClient.http.request.run.js.graalvm.dom.Window
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomDocument
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomElement
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomList
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomNode
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlSerializer
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlUtils
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.oracle.truffle.api.source.Source
import com.oracle.truffle.js.lang.JavaScriptLanguage
import com.oracle.truffle.js.runtime.JSEngine
import com.oracle.truffle.js.runtime.objects.JSModuleData
import org.graalvm.polyglot.Context
import org.graalvm.polyglot.HostAccess
import org.graalvm.polyglot.PolyglotException
import org.graalvm.polyglot.SourceSection
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.io.IOAccess
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyHashMap
import org.graalvm.polyglot.proxy.ProxyObject
import java.net.URLDecoder

private val VALUE_WITH_INITIALIZER = Value.asValue(
  object {
    val magic = 0xdeadbeef
  }
)

@Suppress("UnstableApiUsage")
abstract class HttpClientGraalVmJsHandler(
  protected val sourceFile: VirtualFile,
) : HttpClientCommonJsHandler<Value, CommonJsScript<Value>>(preludeSourceName, PLACEHOLDER) {
  protected open val placeholderOffset: Int = 0

  init {
    // Set in the constructor so it is in place before this handler builds any Context, which stops
    // GraalVM from warning that it runs in interpreter-only mode.
    System.setProperty("polyglot.engine.WarnInterpreterOnly", "false")
  }

  override fun loader(): CommonJsLoader<Value, CommonJsModule<Value>> = Loader()
  // Every segment except the last becomes a dotted key in cacheObjects holding a LazyProxyObject,
  // linked as a member of its parent; for ["a","b","c"] it creates or reuses "a" and "a.b", stores
  // "a.b" as member "b" of "a", and puts node as member "c" of "a.b". A single-segment path
  // changes nothing.
  protected fun calculateScopeAndAddNode(cacheObjects: MutableMap<String, ProxyObject>, path: MutableList<String>, node: Value) {
    if (path.size > 1) {
      val nestPath = path.dropLast(1)

      // expanding scopes and bind variable = node
      val scopePath = nestPath.fold(null as String?) { acc, cur ->
        val parent = acc?.let { cacheObjects[acc] }
        val nodePath = (if (parent != null) "$acc." else "") + cur
        val lazyProxyObject = cacheObjects.getOrPut(nodePath) {
          LazyProxyObject(ProxyObject.fromMap(mutableMapOf<String, Value>()))
        }
        parent?.putMember(cur, Value.asValue(lazyProxyObject))
        nodePath
      }
      cacheObjects[scopePath]?.putMember(path.last(), node)
    }
  }

  // Same scope building as the node overload, but the initializer itself is passed to
  // LazyProxyObject.putMember instead of a value, and nothing is stored if the scope object is not
  // a LazyProxyObject.
  protected fun calculateScopeAndAddNode(cacheObjects: MutableMap<String, ProxyObject>, path: MutableList<String>, initializer: () -> Value) {
    if (path.size > 1) {
      val nestPath = path.dropLast(1)

      // expanding scopes and bind variable = node
      val scopePath = nestPath.fold(null as String?) { acc, cur ->
        val parent = acc?.let { cacheObjects[acc] }
        val nodePath = (if (parent != null) "$acc." else "") + cur

        val lazyProxyObject = cacheObjects.getOrPut(nodePath) {
          LazyProxyObject(ProxyObject.fromMap(mutableMapOf<String, Value>()))
        }

        parent?.putMember(cur, Value.asValue(lazyProxyObject))

        nodePath
      }
      (cacheObjects[scopePath] as? LazyProxyObject)?.putMember(path.last(), initializer)
    }
  }

  // For a one-segment name such as "random" it binds the initializer as __random and defines a
  // getter $random on globalThis that calls it on every read. For dotted names it binds the root
  // object from cacheObjects as $root only the first time, so later variables with the same root
  // extend the already bound object.
  protected fun bindNode(path: MutableList<String>, bindings: Value, nodeName: String, initializer: ProxyExecutable?, cacheObjects: MutableMap<String, ProxyObject>) {
    if (path.size == 1) {
      val singleVarName = path.first()
      bindings.putMember("__${singleVarName}", initializer)
      bindings.context.eval("js", """
              Object.defineProperty(globalThis, '$${singleVarName}',{
                  get: function() {
                    return __${singleVarName}();
                  }
              })
            """.trimIndent())
    }
    else {
      if (bindings.getMember("$${nodeName}") == null) {
        bindings.putMember("$${nodeName}", cacheObjects[nodeName])
      }
    }
  }

  // Syntax errors take file and line from jsExceptionStack and correct each line; other errors
  // list only guest frames through calculateLineNumber. The message goes to printer (stderr by
  // default, nothing when null) before being thrown with the polyglot exception's cause.
  protected fun throwExecutionExceptionWithCorrectedInformation(
    cause: PolyglotException,
    scriptLineOffset: Int,
    printer: ((message: String) -> Unit)? = ::printStderr,
  ): Nothing {
    val messageToLog = if (cause.isGuestException && cause.isSyntaxError) {
      buildString {
        appendLine(cause.message)
        for ((file, line) in jsExceptionStack(cause)) {
          appendLine("$file: ${line - (placeholderOffset - scriptLineOffset) + 1}")
        }
      }
    } else {
      cause.polyglotStackTrace.filter { it.isGuestFrame }.joinToString(prefix = "${cause.message}\n  ", separator = "\n  ") {
        HttpClientExecutorBundle.message("rest.client.handler.script.runtime.full.error", it.rootName ?: "<anonymous>",
                                         it.sourceLocation?.source?.name, calculateLineNumber(it.sourceLocation, scriptLineOffset))
      }
    }
    printer?.invoke(messageToLog)

    throw ExecutionException(messageToLog, cause.cause)
  }

  private fun isHttpScript(sourceSection: SourceSection): Boolean = sourceSection.source.name == sourceFile.path

  // Only frames whose source is this handler's file are shifted by the placeholder offset; frames
  // from other sources keep their own line.
  private fun calculateLineNumber(sourceSection: SourceSection, offset: Int) =
    if (isHttpScript(sourceSection))
      sourceSection.startLine - (placeholderOffset - offset) + 1
    else
      sourceSection.startLine

  // First parses the error message text for "file:line:column message" lines. If none match, it
  // re-parses the failing source as a module and evaluates each import, other than the three
  // built-in handler modules, in a fresh context; the first import that throws yields its file and
  // line. An exception with no source location gives an empty list.
  private fun jsExceptionStack(exception: PolyglotException): List<Pair<String, Int>> {
    val ctx = exception.guestObject.context
    // Despite its name, getStack holds the guest error's message, read by a small JS function.
    val getStack = ctx.eval("js", "((x) => x.message)").execute(exception.guestObject).asString()

    val file2line = getStack
      .lineSequence()
      // lines of the form "file:line:column message"
      .mapNotNull { Regex("^(.+):(\\d+):(\\d+) .*\$").find(it) }
      .map { it.destructured }
      .map { (file, line, ) -> file to line.toInt() }
      .toList()


    if (file2line.isEmpty()) {
      // failed to recognize trace data, try to get more accurate information from node of parsed script
      val jsCtx = JavaScriptLanguage.getJSContext(Context.create())
      val location = exception.sourceLocation ?: return emptyList()
      val module: JSModuleData = JSEngine.getInstance().parser.parseModule(jsCtx, Source.newBuilder("js", location.characters, location.source.name).build())

      for (node in module.module.imports) {
        if (node.from.moduleSpecifier.toString() in setOf("\"js-graalvm-pre-script-handler.js\"", "\"js-graalvm-stdlib.js\"", "\"js-graalvm-response-handler.js\"")) continue
        try {
          // Each import is evaluated alone so a PolyglotException can be pinned to that single
          // statement.
          rawJsContext()?.eval(jsSrc(node.toString(), module.source.name))
        } catch (e: PolyglotException) {
          return listOf(module.source.name to module.source.getLineNumber(node.start))
        }
      }
    }

    return file2line
  }

  protected fun toVariablesArray(variables: HttpRequestGlobalContext.HttpClientVariables): ProxyHashMap {
    return VariablesProxy(variables)
  }

  // Compiles as an ES module named by path; scriptStartLine and sourceLineOffset do not affect
  // parsing here.
  override suspend fun compileScript(str: String, scriptStartLine: Int, sourceLineOffset: Int, path: String?): CommonJsScript<Value> {
    val context = jsContext()
    return CommonJsScript(context.parse(jsSrc(str, path)))
  }

  override suspend fun compileScript(text: String, sourceFileUrl: String?, scriptStartLine: Int, sourceLineOffset: Int, path: String?): CommonJsScript<Value> {
    val context = jsContext();

    return CommonJsScript(context.parse(jsSrc(text, sourceFileUrl)))
  }

  // The module MIME type makes GraalJS parse the text as an ES module, so import statements are
  // accepted.
  private fun jsSrc(str: String, path: String?) =
    org.graalvm.polyglot.Source.newBuilder("js", str, path)
      .mimeType("application/javascript+module")
      .build()

  // Always null; compile failures here arrive as PolyglotException instead of a list of
  // compilation errors.
  override fun getCompilerErrorMessage(compilationErrors: MutableList<CompilationError>): String? = null

  override suspend fun initScript(
    script: String,
    fileName: String,
    sourceFile: VirtualFile,
    sourceLineOffset: Int,
  ): Pair<CommonJsModule<Value>, Int> {
    // The placeholder's line in the template becomes scriptStartLine, and the returned pair
    // carries sourceLineOffset unchanged.
    val initTemplate = readJsHandlerTemplate(fileName)
    val placeHolderStart = initTemplate.indexOf(placeHolder)
    val placeHolderPosition = StringUtil.offsetToLineColumn(initTemplate, placeHolderStart)
    // IntRange is inclusive, hence the -1: a placeholder of length 30 at index 100 replaces
    // characters 100..129 with the script.
    val text = initTemplate.replaceRange(IntRange(placeHolderStart, placeHolderStart + placeHolder.length - 1), script).toString()

    try {
      val jsScript = compileScript(text, sourceFile.presentableUrl, placeHolderPosition.line, sourceLineOffset, path = null)
      return CommonJsModule(sourceFile, jsScript.raw, emptyList()) to sourceLineOffset
    } catch (e: PolyglotException) {
      throwExecutionExceptionWithCorrectedInformation(e, sourceLineOffset)
    }
  }

  // Each call wraps a newly built raw Context in HttpClientCommonJsContext.
  protected suspend fun createJsContext(): HttpClientCommonJsContext<Context>? {
    return HttpClientCommonJsContext.create { rawJsContext() }
  }

  // Host class lookup is allowed only for the listed exit-exception and DOM/XML classes, while
  // HostAccess.ALL exposes all members of host objects passed in; module and file loads go through
  // GraalJsFileSystem bound to this handler.
  internal fun rawJsContext(): Context {
    return Context.newBuilder()
      .allowHostClassLookup {
        it == ExitScriptException::class.java.name ||
        it == DOMParser::class.java.name ||
        it == XmlDomDocument::class.java.name ||
        it == XmlDomElement::class.java.name ||
        it == XmlDomNode::class.qualifiedName ||
        it == XmlDomList::class.qualifiedName ||
        it == XmlUtils::class.qualifiedName ||
        it == XmlSerializer::class.qualifiedName ||
        it == Window::class.qualifiedName
      }
      .allowHostAccess(HostAccess.ALL)
      .hostClassLoader(javaClass.classLoader)
      .allowHostClassLoading(true)
      .allowIO(IOAccess.newBuilder().fileSystem(GraalJsFileSystem(this)).build())
      .build()
  }

  protected fun proxyHeaders(requestElementsProvider: HttpClientRequestElementsProvider): ProxyObject = HeadersProxy(requestElementsProvider)

  // Builds the parameter list for a URLSearchParams-like object from one argument. A string loses
  // a leading '?', is split on '&' with empty pieces dropped and each piece on its first '=';
  // values are URL-decoded as UTF-8, keys are not, and a missing '=' gives an empty value, so
  // "?a=1&b=x%20y&c" becomes (a,"1"), (b,"x y"), (c,""). An array of pairs is taken undecoded, a
  // map has its values decoded, and no argument returns null.
  protected fun proxyUrlSearchParamsSupport() = ProxyExecutable { arguments: Array<out Value>? ->
    val paramStr = arguments!!.firstOrNull() ?: return@ProxyExecutable null

    val searchParams: MutableList<Pair<String, String>> = when {
      paramStr.isString -> {
        val str = paramStr.asString().let { if (it.startsWith("?")) it.drop(1) else it }
        str.split("&").filter { it.isNotEmpty() }.map { paramStr ->
          val param = paramStr.split("=", limit = 2)
          param.first() to URLDecoder.decode(param.getOrElse(1) { "" }, "UTF-8")
        }.toMutableList()
      }
      paramStr.hasArrayElements() -> {
        val tuple = paramStr.`as`(Array<Any>::class.java)

        tuple.map { Value.asValue(it) }.map { pair -> pair.getArrayElement(0).asString() to pair.getArrayElement(1).asString() }.toMutableList()
      }
      else -> {
        val params = paramStr.`as`(Map::class.java)

        @Suppress("UNCHECKED_CAST")
        (params.toList().map {
          val (key, value) = it

          key to URLDecoder.decode(value as String, "UTF-8")
        }.toMutableList() as MutableList<Pair<String, String>>)
      }
    }

    SearchParamsResult(searchParams)
  }

  // Uses one cacheObjects map per call so all dotted names share their nested scope objects.
  // Single-name simple and project-aware values are exposed through getters that recompute the
  // value on every read; dotted ones store an initializer in their scope object instead.
  protected fun initDynamicVariables(requestElementsProvider: HttpClientRequestElementsProvider, bindings: Value) {
    val dynamicVariables = HttpClientDynamicVariables.instance.variablesCollection.allVariables()
    val cacheObjects = mutableMapOf<String, ProxyObject>()

    for (variable in dynamicVariables) {
      val path = variable.name.split(".").toMutableList()
      val value = variable.value

      when(value) {
        is HttpClientDynamicVariableValue.FunctionValue -> {
          val node = Value.asValue(ProxyExecutable {
            args ->
            val overloading = value.overloadingList.firstOrNull { it.signature.size == args.size } ?: return@ProxyExecutable null

            return@ProxyExecutable overloading.tryExecute(HttpClientDynamicVariableValue.FunctionValue.FunctionContext(requestElementsProvider.environment as HttpRequestExecutionEnvironment, true, requestElementsProvider.project), overloading.signature.mapIndexed { index, parameter ->
              when(parameter.type) {
                HttpClientDynamicVariableValue.ParameterType.INTEGER -> HttpClientDynamicVariableValue.ParameterValue.Integer(args[index].asInt())
                HttpClientDynamicVariableValue.ParameterType.FLOAT -> HttpClientDynamicVariableValue.ParameterValue.Float(args[index].asDouble().toFloat())
                HttpClientDynamicVariableValue.ParameterType.STRING -> HttpClientDynamicVariableValue.ParameterValue.Str(args[index].asString())
              }
            })
          })

          calculateScopeAndAddNode(cacheObjects, path, node)
          bindNode(path, bindings, path.first(), null, cacheObjects)
        }
        is HttpClientDynamicVariableValue.ProjectAwareValue -> {
          if (path.size > 1) {
            calculateScopeAndAddNode(cacheObjects, path) { Value.asValue(value.invoke(requestElementsProvider.project)) }
            bindNode(path, bindings, path.first(), null, cacheObjects)
          }
          else {
            bindNode(path, bindings, path.first(), ProxyExecutable { Value.asValue(value.invoke(requestElementsProvider.project)) }, cacheObjects)
          }
        }
        is HttpClientDynamicVariableValue.SimpleValue -> {
          if (path.size > 1) {
            calculateScopeAndAddNode(cacheObjects, path) { Value.asValue(value.invoke()) }
            bindNode(path, bindings, path.first(), null, cacheObjects)
          }
          else {
            bindNode(path, bindings, path.first(), ProxyExecutable { Value.asValue(value.invoke()) }, cacheObjects)
          }
        }
        else ->
          error("unsupported variable type")
      }
    }

  }

  companion object {
    /**
     * Passed to the superclass constructor as the placeholder marker.
     */
    private const val PLACEHOLDER = "//<CUSTOM_SCRIPT_PLACEHOLDER>"

    @JvmStatic
    internal val preludeSourceName: String
      get() = "<HTTP Client handler prelude>"
  }

  inner class Loader : CommonJsLoader<Value, CommonJsModule<Value>>()
}
