package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.execution.ExecutionException
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpIncludeFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.run.test.HttpClientTestUtil
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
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

  /** The file a `run` or `import` block names, relative to the request file's folder unless absolute. */
  fun resolveRunFilePath(filePath: HttpIncludeFilePath): PsiFile?

  /** What is done with a request of [psiFile] after its response is saved; null for nothing. */
  fun getProcessor(psiFile: PsiFile, requestPointer: SmartPsiElementPointer<HttpRequest>): HttpRequestPostProcessor?

  fun showWarning(project: Project, title: String, message: String)

  fun showError(project: Project, title: String, message: String)

  /** The engine that runs the pre-request scripts of [file]. */
  @Throws(ExecutionException::class)
  fun preScriptExecutor(file: VirtualFile): HttpClientCommonJsExecutor

  /** The engine that runs the response handler script of [file] for a response to [requestPointer]. */
  @Throws(ExecutionException::class)
  fun responseHandler(project: Project, file: VirtualFile, lineOffset: Int, sessionSubstitutor: HttpRequestVariableSessionSubstitutor,
                      requestPointer: SmartPsiElementPointer<HttpRequest>, requestMethod: String): HttpClientResponseHandlerExecutor

  /** How the results of response handler tests are printed; null for not at all. */
  fun provideTestResultPrinter(): HttpClientTestUtil?

  companion object {
    @JvmStatic
    fun getInstance(): HttpRequestExecutionHelperService? =
      ApplicationManager.getApplication().getService(HttpRequestExecutionHelperService::class.java)
  }
}
