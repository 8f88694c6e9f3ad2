/*
 * Calls pre-request scripts and response handlers directly, the way a run would, without sending
 * any request. Each test writes api.http and takes its first request. script extracts the script
 * text, its source file and the line it starts on, and the handlers are built with a session
 * substitutor over an empty environment. Response handlers run against a made-up JSON response,
 * and their output is collected by Printer instances. Values that scripts set globally are read
 * back from the project's HttpRequestGlobalContext.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.adapters.HttpClientBasicHeader
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.adapters.HttpClientResponseAdapter
import com.intellij.httpClient.execution.adapters.HttpClientStatusLine
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpScriptBody
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.preScript.HttpClientPreRequestHandler
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.httpClient.http.request.substitution.createSessionSubstitutor
import com.intellij.httpClient.http.request.substitution.createRootSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertEquals

/** Pre-request scripts and response handlers, called as the run calls them, over .http files in a project folder. */
class HttpClientScriptsTest {
  @TempDir
  lateinit var dir: Path

  private val project by lazy { Project(dir.toString()) }

  /**
   * Keeps only the printed text. Start and end markers are ignored.
   */
  private class Printer : HttpClientOutputPrinter {
    val text = StringBuilder()
    override fun print(text: String, type: HttpClientOutputPrinter.TextType) {
      this.text.append(text)
    }
    override fun printStart(name: String) {}
    override fun printEnd(name: String, time: Long) {}
  }

  private fun write(name: String, text: String): VirtualFile {
    dir.resolve(name).writeText(text)
    return LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!
  }

  private fun open(text: String): PsiFile = PsiManager.getInstance(project).findFile(write("api.http", text))!!

  /**
   * A pointer that always dereferences to the given request.
   */
  private fun pointer(request: HttpRequest) = object : SmartPsiElementPointer<HttpRequest> {
    override fun dereference() = request
  }

  /**
   * An empty environment, so only variables from the file itself and dynamic variables can be
   * substituted.
   */
  private fun substitutor(file: PsiFile) =
    createRootSubstitutor(project, HttpRequestEnvironment.empty(), file).createSessionSubstitutor()

  /** The script as the run reads it: inline with the line it starts on, or the file it names. */
  private fun script(body: HttpScriptBody?, path: HttpFilePath?): Triple<String, VirtualFile, Int> {
    if (body != null) {
      val file = body.containingFile
      return Triple(body.text, file.virtualFile, file.text.substring(0, body.textOffset).count { it == '\n' })
    }
    val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(path!!.presentablePath).toString())!!
    return Triple(file.contentsToString(), file, 0)
  }

  /**
   * Status defaults to 200, the reason is always "OK", and header lookup ignores case.
   */
  private fun response(body: CommonClientResponseBody, status: Int = 200) = RestClientResponseImpl.createFromBody(object : HttpClientResponseAdapter {
    override val statusLine = HttpClientStatusLine("HTTP/1.1", status, "OK")
    override val contentType = HttpClientContentType("application/json", Charsets.UTF_8)
    override val headers = listOf(HttpClientBasicHeader("Content-Type", "application/json"))
    override fun getHeader(name: String): String? = headers.find { it.name.equals(name, true) }?.value
  }, body)

  /** Runs the response handler of the file's first request over [body]; returns the handler and test output. */
  private fun handle(file: PsiFile, body: String): Pair<String, String> = handle(file, CommonClientResponseBody.Text(body))

  /**
   * Handler output is kept as the message of the AssertionError, so a failing script's error text
   * can be asserted, as the missing-module test does.
   */
  private fun handle(file: PsiFile, body: CommonClientResponseBody): Pair<String, String> {
    val request = HttpRequestPsiUtils.getFirstRequest(file)!!
    val (text, source, offset) = request.responseHandler!!.let { script(it.responseScript?.scriptBody, it.filePath) }
    val handler = HttpClientResponseHandler(pointer(request), substitutor(file), request.httpMethod, text, source, offset)
    val printer = Printer()
    val tests = Printer()
    try {
      runBlocking { handler.handle(project, response(body), printer, tests, false) }
    }
    catch (e: ExecutionException) {
      throw AssertionError(printer.text.toString(), e)
    }
    return printer.text.toString() to tests.text.toString()
  }

  @Test
  fun `a pre-request script has crypto, URLSearchParams and dynamic variables`() {
    val file = open("""
      < {%
        request.variables.set("sig", crypto.hmac.sha256().withTextSecret("key")
          .updateWithText("The quick brown fox ").updateWithText("jumps over the lazy dog").digest().toHex());
        request.variables.set("hash", crypto.sha256().updateWithText("abc").digest().toBase64());
        request.variables.set("query", new URLSearchParams("?a=1&b=x%20y").get("b"));
        request.variables.set("uuid", ${'$'}random.uuid.length + " " + (${'$'}uuid !== ${'$'}uuid));
      %}
      GET http://localhost/items?sig={{sig}}
    """.trimIndent())
    val request = HttpRequestPsiUtils.getFirstRequest(file)!!
    // The pre-request script is extracted the same way as a response handler.
    val (text, source, offset) = request.preRequestHandler!!.let { script(it.preRequestScript?.scriptBody, it.filePath) }

    // execute returns the variables the script set through request.variables.
    val variables = runBlocking {
      HttpClientPreRequestHandler(text, source, offset)
        .execute(project, HttpClientRequestElementsProvider(pointer(request), substitutor(file), request.httpMethod), null)
    }

    assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", variables["sig"])
    assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", variables["hash"])
    assertEquals("x y", variables["query"])
    // A UUID string has 36 characters, and two reads of $uuid give different values.
    assertEquals("36 true", variables["uuid"])
  }

  @Test
  fun `client exit ends a handler without an error and keeps what it set`() {
    val file = open("""
      GET http://localhost/items

      > {%
        client.global.set("before", "1");
        client.exit();
        client.global.set("after", "1");
      %}
    """.trimIndent())

    handle(file, "{}")

    assertEquals("1", HttpRequestGlobalContext.getInstance(project).global.allVars["before"])
    // Nothing after client.exit runs, so "after" is never set.
    assertEquals(null, HttpRequestGlobalContext.getInstance(project).global.allVars["after"])
  }

  @Test
  fun `an import of a missing module is reported at the import`() {
    write("handler.js", "\nimport { tokenOf } from \"./missing.js\";\n")
    val file = open("GET http://localhost/login\n\n> handler.js\n")

    val error = assertThrows<AssertionError> { handle(file, "{}") }

    assertContains(error.message!!, "Cannot find module './missing.js'")
    assertContains(error.message!!, "${dir.resolve("handler.js")}:2")
  }

  @Test
  fun `a streamed body reaches onEachLine line by line`() {
    val file = open("""
      GET http://localhost/events

      > {%
        response.body.onEachLine((line) => client.log("line " + line), () => client.global.set("done", "yes"));
      %}
    """.trimIndent())
    // The first chunk holds "a", a line break and "b". "b" is only completed by the second chunk,
    // and End then closes the stream.
    val lines = flowOf(CommonClientResponseBody.TextStream.Message.Content.Chunk("a\nb"),
                       CommonClientResponseBody.TextStream.Message.Content.Chunk("\n"),
                       CommonClientResponseBody.TextStream.Message.ConnectionClosed.End)

    val (output, _) = handle(file, CommonClientResponseBody.TextStream(lines))

    // Lines are split on line breaks across chunk boundaries.
    assertContains(output, "line a\nline b\n")
    // The completion callback runs after End.
    assertEquals("yes", HttpRequestGlobalContext.getInstance(project).global.allVars["done"])
  }
}
