/*
 * Runs a response handler script after an HTTP request completes, then runs the tests that the
 * script's result reports. handle gets an executor from the optional executorInitializer, or else
 * from HttpRequestExecutionHelperService. It points the executor's stdout at the printers, runs
 * the script against a new session and the response, and prints the post-processor start and end
 * with elapsed time. Cancellation is checked between steps, and the finally block closes the
 * executor on every path.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.codeWithMe.ClientId
import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.test.HttpClientTestsRunner
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer

class HttpClientResponseHandler(
  private val myPointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
  private val mySubstitutor: HttpRequestVariableSessionSubstitutor,
  private val myRequestMethod: String,
  private val myJsScript: String,
  private val myScriptSourceFile: VirtualFile,
  private val myScriptLineOffset: Int,
) {
  /**
   * Looks up the helper service from the application. If the service is missing, this throws
   * RuntimeException naming the class, its class loader and the current client id.
   */
  fun createExecutor(project: Project): HttpClientResponseHandlerExecutor {
    val serviceClass = HttpRequestExecutionHelperService::class.java
    val service = ApplicationManager.getApplication().getService(serviceClass)
                  ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
    return service.responseHandler(
      project,
      myScriptSourceFile,
      myScriptLineOffset,
      mySubstitutor,
      myPointerToOriginalElement,
      myRequestMethod)
  }

  @Throws(ExecutionException::class)
  suspend fun handle(
    project: Project,
    response: CommonClientResponse,
    printer: HttpClientOutputPrinter?,
    testPrinter: HttpClientOutputPrinter?,
    showNotification: Boolean,
    executorInitializer: (
      (project: Project,
       scriptSourceFile: VirtualFile,
       scriptLineOffset: Int,
       sessionSubstitutor: HttpRequestVariableSessionSubstitutor,
       pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
       requestMethod: String) -> HttpClientResponseHandlerExecutor)? = null,
  ) {
    val executor = executorInitializer?.let {
      it.invoke(project, myScriptSourceFile, myScriptLineOffset, mySubstitutor, myPointerToOriginalElement, myRequestMethod)
    } ?: createExecutor(project)
    try {
      printer?.let { executor.configureStdout(it) }

      Cancellation.checkCancelled()
      val startedAt = System.currentTimeMillis()

      printer?.printStart("Post-processor")

      val session = HttpClientSession.create(project, response)

      Cancellation.checkCancelled()
      // The end line is printed even when execution throws, so a printed start always gets its
      // matching end before the exception propagates.
      val executionResult = try {
        executor.execute(session, response, myJsScript)
          .also { Cancellation.checkCancelled() }
      }
      catch (e: Throwable) {
        printer?.printEnd("Post-processor", System.currentTimeMillis() - startedAt)
        throw e
      }

      printer?.printEnd("Post-processor", System.currentTimeMillis() - startedAt)

      Cancellation.checkCancelled()
      if (testPrinter != null) {
        // Stdout is switched to the test printer, so output produced while the tests run goes
        // there instead of to the post-processor printer.
        executor.configureStdout(testPrinter)

        val tests = executionResult.tests
        val failed = HttpClientTestsRunner.runTests(testPrinter, tests)
        // For example, 2 failed out of 5 tests gives a message with 2 and 3. No notification is
        // shown when all tests pass or when showNotification is false.
        if (failed > 0 && showNotification) {
          HttpRequestExecutionHelperService.getInstance()?.showError(
            project,
            "",
            HttpClientExecutorBundle.message("rest.client.request.test.result", failed, tests.size - failed))
        }
      }

      // The project's global context is converted to a string only when debug logging is on, so
      // that cost is avoided otherwise.
      if (LOG.isDebugEnabled) {
        LOG.debug(HttpRequestGlobalContext.getInstance(project).global.toString())
      }
    }
    finally {
      executor.close()
    }
  }
}

private val LOG = logger<HttpClientResponseHandler>()
