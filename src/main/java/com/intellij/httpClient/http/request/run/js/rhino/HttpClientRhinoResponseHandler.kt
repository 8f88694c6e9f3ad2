/*
 * Runs a JavaScript response handler for an HTTP request on the Rhino engine and turns its result
 * into test results and updated global variables. `execute` compiles the prelude and the user
 * module, creates a Rhino context tied to the calling coroutine's job, and runs `executeHandler`
 * on that context's coroutine context. `executeHandler` passes response data to the prelude
 * through an argument map, runs the module's `jsHandler`, optionally waits for streaming
 * subscribers, and reads tests from the returned object. Writing variables back to the global
 * environment is deferred to `close`, which must be called after `execute` to run that write-back
 * and exit the context.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientCommonJsHandler.ExitScriptException
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutorUtil
import com.intellij.httpClient.http.request.run.HttpClientSession
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpResponseExecutionResult
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.CommonJsModule
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.ArrayUtil
import java.util.function.BiConsumer
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlin.io.use
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Script
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.WrappedException

/**
 * Executes `.http` response handler script written in JS.
 */
class HttpClientRhinoResponseHandler(
  private val myProject: Project,
  private val scriptSourceFile: VirtualFile,
  private val sourceFileOffset: Int,
  private val request: SmartPsiElementPointer<HttpRequest>,
  private val substitutor: HttpRequestVariableSessionSubstitutor,
  private val requestMethod: String,
) : HttpClientRhinoHandler(), HttpClientResponseHandlerExecutor {
  /**
   * Set only after a handler finishes without error and run by `close` inside the Rhino context;
   * it replaces every global variable with those the script left in its response object.
   */
  private var onContextClosing: (() -> Unit)? = null
  /**
   * Created anew by each `execute` call; `executeHandler` reads it when collecting tests, and
   * `close` releases it and resets it to null.
   */
  private var rhinoContext: HttpClientCommonJsContext<Context>? = null

  /**
   * The stored printer receives the finish message that `executeHandler` prints in its `finally`
   * block.
   */
  override fun configureStdout(printer: HttpClientOutputPrinter) {
    this.printer = printer
  }

  /**
   * The field is assigned before `executeHandler` runs because `readTests` reads
   * `this.rhinoContext` with `!!`.
   */
  @Suppress("UNCHECKED_CAST")
  @Throws(ExecutionException::class)
  override suspend fun execute(
    session: HttpClientSession,
    response: CommonClientResponse,
    script: String
  ): HttpResponseExecutionResult {
    val prelude = compilePrelude("js-rhino-response-handler.js")
    val (jsModule, lineOffset) = initScript(script, "js-rhino-response-handler-template.js", scriptSourceFile, sourceFileOffset)
    val currentJob = currentCoroutineContext().job
    val rhinoContext = HttpClientCommonJsContext.create(currentJob)
    this.rhinoContext = rhinoContext
    return withContext(rhinoContext.asCoroutineContext()) {
      executeHandler(this, session, response, rhinoContext.context, jsModule, prelude.raw, lineOffset)
    }
  }

  /**
   * The steps run in a fixed order: standard objects, prelude with `__args`, dynamic variables,
   * user module, `jsHandler` call, streaming wait, then test reading.
   */
  @Suppress("UNCHECKED_CAST")
  private suspend fun executeHandler(
    coroutineScope: CoroutineScope,
    session: HttpClientSession,
    response: CommonClientResponse,
    context: Context,
    jsModule: CommonJsModule<Script>,
    prelude: Script,
    lineOffset: Int
  ): HttpResponseExecutionResult {
    val executionStart = System.currentTimeMillis()
    // Starts empty so the `RhinoException` handler can still map error locations when a failure
    // happens before any module is loaded.
    var modulesCache: Set<String> = emptySet()
    try {
      val baseScope = context.initStandardObjects()
      initStdLib(context, baseScope)

      val globalEnvironment = HttpRequestGlobalContext.getInstance(myProject).global
      val isLikelyJsonMimeType = HttpClientResponseHandlerExecutorUtil.isLikelyJsonMimeType(response)

      val body = session.content
      // At most one of `stringBody` and `stringStreamBody` is non-null, depending on the body
      // type; any other body kind leaves both null, so `responseBody` becomes null.
      val stringBody = (body as? CommonClientResponseBody.Text)?.content
      val stringStreamBody = body as? CommonClientResponseBody.TextStream
      // A subscriber holder exists only for text-stream bodies; without one, both subscriber
      // consumers below do nothing.
      val streamObserver = stringStreamBody?.let {
        HttpClientRhinoSubscribersHolder(
          it.content,
          coroutineScope,
          it.clientMessagesStream
        )
      }

      val requestElementsProvider = HttpClientRequestElementsProvider(request, substitutor, requestMethod)
      // These entries are what the prelude reads under `__args`, so a key renamed here must also
      // be renamed in the prelude script.
      val args: MutableMap<String, Any?> = LinkedHashMap()
      args["isJson"] = isLikelyJsonMimeType
      args["global"] = toVariablesArray(globalEnvironment, baseScope)
      args["responseBody"] = stringBody
      args["statusCode"] = session.statusCode
      args["mimeType"] = session.contentType.mimeType
      args["charset"] = session.contentType.charset
      args["headers"] = session.headers.toHeaderNames()
      // The script calls this to stop early; it throws `ExitScriptException` carrying the client
      // state, and the streaming branch below turns that state into the result.
      args["cancelable"] = Consumer { currentClientState: Any? ->
        throw ExitScriptException("Exit from script", currentClientState)
      } as Consumer<Any?>
      args["linesSubscriberConsumer"] =
        BiConsumer { function: Any?, onFinishFunction: Any? ->
          streamObserver?.subscribeLines(context, baseScope, function, onFinishFunction)
        } as BiConsumer<Any?, Any?>
      args["messagesSubscriberConsumer"] =
        BiConsumer<Any?, Any?> { function: Any?, onFinishFunction: Any? ->
          streamObserver?.subscribeMessages(context, baseScope, function, onFinishFunction)
        }
      args["isStreaming"] = session.content is CommonClientResponseBody.TextStream
      args["requestElementsProvider"] = requestElementsProvider


      // The argument map is bound under `__args` while the prelude runs, so the prelude must copy
      // anything it needs into the scope.
      baseScope.runWithObjectInScope("__args", args) {
        prelude.exec(context, baseScope)
      }
      // Dynamic variables are added after the prelude and before the user module, so the module
      // can use them.
      val dynamicVariables = HttpClientHandlerDynamicVariablesSupport(
        myProject, context, requestElementsProvider.environment
      )
      dynamicVariables.addVariablesToScope(baseScope)

      val (scope, loadedModules) = prepareAndExec(jsModule, baseScope)
      // The loaded module names are kept so that both `readTests` and the error handler can map
      // script locations back to the source files.
      modulesCache = loadedModules
      // The handler template must define `jsHandler` as a function; anything else fails with an
      // `ExecutionException`.
      val handler = scope["jsHandler", scope]
      if (handler !is Function) {
        printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
        throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
      }
      // `runInterruptible` lets coroutine cancellation interrupt the blocking JavaScript call.
      var responseJsObject = runInterruptible {
        handler.call(context, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)
      }
      if (responseJsObject !is NativeObject) {
        printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
        throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
      }
      // Subscribers run after `jsHandler` returns; an exit requested from inside a subscriber
      // arrives as a `WrappedException` around `ExitScriptException`.
      if (streamObserver != null) {
        try {
          streamObserver.waitForSubscribers()
        }
        catch (e: Throwable) {
          val causeException = if (e is WrappedException) e.cause else null
          if (causeException is ExitScriptException) {
            val jsStreamObserverResponse = causeException.currentClientState
            if (jsStreamObserverResponse !is NativeObject) {
              printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
              throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
            }
            // The exit state replaces the handler's return value, and any remaining subscriptions
            // are cancelled; every other throwable is rethrown unchanged.
            streamObserver.cancelAll()
            responseJsObject = jsStreamObserverResponse
          }
          else {
            throw e
          }
        }
      }

      // Both branches above leave a `NativeObject` here, so this cast holds at runtime.
      val clientJsResponse = responseJsObject as NativeObject
      onContextClosing = {
        globalEnvironment.clearAll()
        val variables = HttpClientRhinoReader.readVariables(clientJsResponse, scope)
        variables.forEach { (name, value) ->
          globalEnvironment[name] = value
        }
      }
      return HttpResponseExecutionResult(
        HttpClientRhinoReader.readTests(
          clientJsResponse, this.rhinoContext!!, scope,
          scriptSourceFile.presentableUrl, lineOffset, modulesCache)
      )
    }
    catch (e: RhinoException) {
      // The exception is rethrown with its location translated, using `lineOffset` and the loaded
      // modules, to a position in the script's source file.
      throwRhinoExceptionWithCorrectPath(e, scriptSourceFile.presentableUrl, lineOffset, modulesCache)
    }
    finally {
      // This block runs on both success and failure, so the finish message is printed even after
      // an error.
      if (LOG.isDebugEnabled) {
        val executionEnd = System.currentTimeMillis()
        LOG.debug("Finished Rhino execution in " + (executionEnd - executionStart) + "ms")
      }
      printer?.print(
        "\n" + HttpClientExecutorBundle.message("rest.client.request.response.handler.finished.message"),
        HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT)
    }
  }

  /**
   * The deferred variable write-back and `Context.exit()` run on the context's own coroutine
   * context, then `use` closes it; resetting the field makes a second `close` do nothing.
   */
  override suspend fun close() {
    rhinoContext?.use { closeable ->
      withContext(closeable.asCoroutineContext()) {
        onContextClosing?.invoke()
        Context.exit()
      }
    }
    rhinoContext = null
  }

  companion object {
    private val LOG = Logger.getInstance(HttpClientRhinoResponseHandler::class.java)

    /**
     * Builds the handler from its arguments without any further setup.
     */
    @JvmStatic
    fun create(project: Project,
               scriptSourceFile: VirtualFile,
               scriptLineOffset: Int,
               pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
               substitutor: HttpRequestVariableSessionSubstitutor,
               requestMethod: String): HttpClientRhinoResponseHandler {
      return HttpClientRhinoResponseHandler(project, scriptSourceFile, scriptLineOffset, pointerToOriginalElement, substitutor, requestMethod)
    }

    /**
     * Copies each name and value pair into an `HttpResponseHeader` array that the prelude receives
     * as `headers`.
     */
    private fun HttpClientSession.HttpResponseHeaders.toHeaderNames() =
      headers.map {
        HttpResponseHeader(it.name, it.value)
      }.toTypedArray()
  }
}
