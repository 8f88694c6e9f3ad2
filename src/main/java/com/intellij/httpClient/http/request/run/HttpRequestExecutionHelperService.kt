package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import java.io.File
import java.net.Proxy
import java.net.URI
import javax.net.ssl.KeyManager
import javax.net.ssl.X509TrustManager

/**
 * What the request engine takes from the environment it runs in: proxies, default SSL setup, timeouts, the product
 * version for the User-Agent, and a way to hand work back to the user-interface thread.
 */
interface HttpRequestExecutionHelperService {
  /** Runs [action] later, on the user-interface thread. */
  fun invokeLater(action: () -> Unit)

  /** The version shown in the default User-Agent; blank for none. */
  fun productVersion(): String

  /** The proxies to reach [uri] through, in order of preference. */
  fun getProxy(uri: URI): List<Proxy>

  /** Prepares proxy authentication before a proxy is used. */
  fun initProxy()

  /** Key managers (may be null) and the trust manager for https without a request-level SSL configuration. */
  fun getDefaultSslConfiguration(): Pair<Array<KeyManager>?, X509TrustManager>?

  /** How long to wait for a response after the request is sent, in milliseconds. */
  fun getSocketTimeout(): Long

  /** How long to wait for a connection, in milliseconds. */
  fun getConnectionTimeout(): Int

  /** Adds the cookies stored for the project that match [request]. */
  fun loadCookieToRequest(project: Project, request: RestClientRequest)

  /** Whether [file] holds text, so `{{variables}}` in it are filled before it is sent. */
  fun isTextFile(file: File): Boolean

  /** The file a `< path` in a request file names, relative to the request file's folder unless absolute. */
  fun resolveFilePath(filePath: HttpFilePath): PsiFile?

  /** Tells the user of an error, e.g. of failed response handler tests. */
  fun showError(project: Project, title: String, message: String)

  /**
   * The engine that runs the response handler script of the request behind [pointer]; the script is in
   * [scriptSourceFile] from line [scriptLineOffset].
   */
  fun responseHandler(project: Project,
                      scriptSourceFile: VirtualFile,
                      scriptLineOffset: Int,
                      substitutor: HttpRequestVariableSessionSubstitutor,
                      pointer: SmartPsiElementPointer<HttpRequest>,
                      requestMethod: String): HttpClientResponseHandlerExecutor

  /** The engine that runs a pre-request script from [sourceFile]. */
  fun preScriptExecutor(sourceFile: VirtualFile): HttpClientCommonJsExecutor

  /** How test results are written to a tests printer; null to only count failures. */
  fun provideTestResultPrinter(): TestResultPrinter?

  /** The location of a test defined in [fileUrl] at line [line] (0-based), for the test tree. */
  fun getTestLocationHint(fileUrl: String, line: Int): String

  interface TestResultPrinter {
    fun printSuiteStart(printer: HttpClientOutputPrinter, name: String, testCount: Int)
    fun printTestStart(printer: HttpClientOutputPrinter, name: String, locationHint: String?)
    fun printTestFailed(printer: HttpClientOutputPrinter, name: String, message: String)
    fun printTestEnd(printer: HttpClientOutputPrinter, name: String, duration: Long)
    fun printSuiteEnd(printer: HttpClientOutputPrinter, name: String)
  }

  companion object {
    @JvmStatic
    fun getInstance(): HttpRequestExecutionHelperService? =
      ApplicationManager.getApplication().getService(HttpRequestExecutionHelperService::class.java)
  }
}
