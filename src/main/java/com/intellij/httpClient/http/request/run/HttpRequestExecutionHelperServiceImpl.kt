package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.run.js.rhino.HttpClientRhinoResponseHandler
import com.intellij.httpClient.http.request.run.js.rhino.HttpClientRhinoScriptExecutor
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.OSAgnosticPathUtil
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
  override fun invokeLater(action: () -> Unit) = action()

  override fun productVersion(): String = ""

  override fun getProxy(uri: URI): List<Proxy> = ProxySelector.getDefault()?.select(uri) ?: emptyList()

  override fun initProxy() {}

  override fun getDefaultSslConfiguration(): Pair<Array<KeyManager>?, X509TrustManager>? = null

  override fun getSocketTimeout(): Long = 60_000

  override fun getConnectionTimeout(): Int = 10_000

  /** Cookies are stored by the cookie storage, which this environment does not have. */
  override fun loadCookieToRequest(project: Project, request: RestClientRequest) {}

  /** Text is what has no NUL byte in its first 8 KB. */
  override fun isTextFile(file: File): Boolean =
    !file.isFile || file.inputStream().use { it.readNBytes(8192) }.none { it == 0.toByte() }

  override fun resolveFilePath(filePath: HttpFilePath): PsiFile? {
    val path = filePath.presentablePath
    val file = if (OSAgnosticPathUtil.isAbsolute(path)) File(path)
    else File(filePath.containingFile.originalFile.virtualFile?.parent?.path ?: return null, path)
    return if (file.isFile) PsiManager.getInstance(filePath.project).findFile(VirtualFile(file.canonicalFile)) else null
  }

  /** Without balloons, errors go to standard error. */
  override fun showError(project: Project, title: String, message: String) = System.err.println("$title\n$message")

  override fun responseHandler(project: Project,
                               scriptSourceFile: VirtualFile,
                               scriptLineOffset: Int,
                               substitutor: HttpRequestVariableSessionSubstitutor,
                               pointer: SmartPsiElementPointer<HttpRequest>,
                               requestMethod: String): HttpClientResponseHandlerExecutor =
    HttpClientRhinoResponseHandler.create(project, scriptSourceFile, scriptLineOffset, pointer, substitutor, requestMethod)

  override fun preScriptExecutor(sourceFile: VirtualFile): HttpClientCommonJsExecutor = HttpClientRhinoScriptExecutor(sourceFile)

  /** Test results as service messages, which the test tree of the console reads. */
  override fun provideTestResultPrinter(): HttpRequestExecutionHelperService.TestResultPrinter = ServiceMessagesTestResultPrinter

  override fun getTestLocationHint(fileUrl: String, line: Int): String = "http-client-test://$fileUrl:$line"

  private object ServiceMessagesTestResultPrinter : HttpRequestExecutionHelperService.TestResultPrinter {
    override fun printSuiteStart(printer: HttpClientOutputPrinter, name: String, testCount: Int) {
      message(printer, "testCount count='$testCount'")
      message(printer, "testSuiteStarted name='${escape(name)}'")
    }

    override fun printTestStart(printer: HttpClientOutputPrinter, name: String, locationHint: String?) =
      message(printer, "testStarted name='${escape(name)}'" + (locationHint?.let { " locationHint='${escape(it)}'" } ?: ""))

    override fun printTestFailed(printer: HttpClientOutputPrinter, name: String, message: String) =
      message(printer, "testFailed name='${escape(name)}' message='${escape(message)}'")

    override fun printTestEnd(printer: HttpClientOutputPrinter, name: String, duration: Long) =
      message(printer, "testFinished name='${escape(name)}' duration='$duration'")

    override fun printSuiteEnd(printer: HttpClientOutputPrinter, name: String) =
      message(printer, "testSuiteFinished name='${escape(name)}'")

    private fun message(printer: HttpClientOutputPrinter, text: String) =
      printer.print("##teamcity[$text]\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)

    private fun escape(text: String): String = buildString {
      for (c in text) when (c) {
        '|', '\'', '[', ']' -> append('|').append(c)
        '\n' -> append("|n")
        '\r' -> append("|r")
        else -> append(c)
      }
    }
  }
}
