/*
 * Each method returns a JVM default, a fixed value or a fixed engine. File paths resolve on the
 * local disk and are then mapped to PSI through the virtual file system. Scripts run on
 * Rhino-based executors. Work meant for a user-interface thread runs on the caller's thread.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpIncludeFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.run.test.HttpClientTestUtil
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.psi.PsiElement
import com.intellij.httpClient.http.request.run.js.rhino.HttpClientRhinoResponseHandler
import com.intellij.httpClient.http.request.run.js.rhino.HttpClientRhinoScriptExecutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import java.io.File
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import javax.net.ssl.KeyManager
import javax.net.ssl.X509TrustManager

/**
 * The environment of a plain run: the JVM's proxy selector and SSL defaults, fixed timeouts, no product version.
 * Without a user-interface thread, work handed to it runs at once.
 */
class HttpRequestExecutionHelperServiceImpl : HttpRequestExecutionHelperService {
  /**
   * Runs action before returning, on the calling thread, so callers see its effects at once.
   */
  override fun invokeLater(action: () -> Unit) = action()

  override fun productVersion(): String = ""

  /**
   * ProxySelector.getDefault can be null, and then the result is an empty list.
   */
  override fun getProxy(uri: URI): List<Proxy> = ProxySelector.getDefault()?.select(uri) ?: emptyList()

  override fun initProxy() {}

  /**
   * Null means no default key or trust managers are provided.
   */
  override fun getDefaultSslConfiguration(): Pair<Array<KeyManager>?, X509TrustManager>? = null

  /**
   * 60 000 ms, i.e. 60 seconds.
   */
  override fun getSocketTimeout(): Long = 60_000

  /**
   * 10 000 ms, i.e. 10 seconds.
   */
  override fun getConnectionTimeout(): Int = 10_000

  /** Cookies are stored by the cookie storage, which this environment does not have. */
  override fun loadCookieToRequest(project: Project, request: RestClientRequest) {}

  /** Text is what has no NUL byte in its first 8 KB. */
  override fun isTextFile(file: File): Boolean =
    !file.isFile || file.inputStream().use { it.readNBytes(8192) }.none { it == 0.toByte() }

  /**
   * Both path kinds share resolve, using the path as it is written in the file.
   */
  override fun resolveFilePath(filePath: HttpFilePath): PsiFile? = resolve(filePath, filePath.presentablePath)

  override fun resolveRunFilePath(filePath: HttpIncludeFilePath): PsiFile? = resolve(filePath, filePath.presentablePath)

  /**
   * An absolute path is used as given. A relative one is taken from the folder of the request
   * file's original virtual file, e.g. data/body.json in /p/req.http becomes /p/data/body.json. A
   * request file without a virtual file gives null.
   */
  private fun resolve(filePath: PsiElement, path: String): PsiFile? {
    val file = if (OSAgnosticPathUtil.isAbsolute(path)) File(path)
    else File(filePath.containingFile.originalFile.virtualFile?.parent?.path ?: return null, path)
    // Only an existing regular file resolves. canonicalFile removes ".." steps before the lookup,
    // and findFileByNioFile does not refresh the virtual file system.
    return if (file.isFile) LocalFileSystem.getInstance().findFileByNioFile(file.canonicalFile.toPath())?.let { PsiManager.getInstance(filePath.project).findFile(it) } else null
  }

  /** A plain run changes no request file after its responses. */
  override fun getProcessor(psiFile: PsiFile, requestPointer: SmartPsiElementPointer<HttpRequest>): HttpRequestPostProcessor? = null

  /**
   * Shown as a notification balloon in the project.
   */
  override fun showWarning(project: Project, title: String, message: String) = HttpRequestNotifications.showWarningBalloon(project, title, message)

  /**
   * Shown as an error balloon in the project.
   */
  override fun showError(project: Project, title: String, message: String) = HttpRequestNotifications.showErrorBalloon(project, title, message)

  /**
   * A new Rhino executor for each call.
   */
  override fun preScriptExecutor(file: VirtualFile): HttpClientCommonJsExecutor = HttpClientRhinoScriptExecutor(file)

  /**
   * The same arguments go to create, but with requestPointer placed before sessionSubstitutor.
   */
  override fun responseHandler(project: Project, file: VirtualFile, lineOffset: Int, sessionSubstitutor: HttpRequestVariableSessionSubstitutor,
                               requestPointer: SmartPsiElementPointer<HttpRequest>, requestMethod: String): HttpClientResponseHandlerExecutor =
    HttpClientRhinoResponseHandler.create(project, file, lineOffset, requestPointer, sessionSubstitutor, requestMethod)

  /** Test results as service messages, which the test tree of the console reads. */
  override fun provideTestResultPrinter(): HttpClientTestUtil = HttpClientTestUtil

  /**
   * Fully qualified because an unqualified call here would resolve to this member and recurse.
   */
  override fun getTestLocationHint(fileUrl: String, line: Int): String =
    com.intellij.httpClient.http.request.run.test.getTestLocationHint(fileUrl, line)
}
