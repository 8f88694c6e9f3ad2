/*
 * Parses request-file text into a PSI tree and checks the shape the parser gives it. This covers
 * targets split into scheme, host, port, path and query, plus headers, bodies, scripts, file
 * redirections, doc comment tags, separators, run blocks, WebSocket messages, and multipart or
 * form bodies. Most tests parse text in memory through the helpers below and take the request from
 * each block. One test reads a real file from a temporary folder through the virtual file system.
 * The last test checks that bad input keeps every character, only gains error elements, and still
 * lets later requests parse.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocConnectionTimeoutTag
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocSocketTimeoutTag
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocTimeoutTag
import com.intellij.httpClient.http.request.psi.HttpFormUrlencodedBody
import com.intellij.httpClient.http.request.psi.HttpInputFile
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpMultipartMessage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HttpRequestParsingTest {
  private val project = Project(null)

  private fun parse(text: String): PsiFile =
    PsiFileFactory.getInstance(project).createFileFromText("test.http", HttpRequestLanguage, text)

  /**
   * Throws a NullPointerException if any request block holds no request, so use it only on text
   * where every block is a request.
   */
  private fun requests(text: String): List<HttpRequest> =
    HttpRequestPsiUtils.getRequestBlocks(parse(text)).map { it.request!! }

  /**
   * Collects error elements at any depth under the file. An empty result is how the tests tell
   * that the text parsed cleanly.
   */
  private fun PsiFile.errors(): Collection<PsiErrorElement> = PsiTreeUtil.findChildrenOfType(this, PsiErrorElement::class.java)

  @Test
  fun `a file on disk opens as a tree of requests`(@TempDir dir: Path) {
    dir.resolve("api.http").writeText(
      "GET https://example.com:8080/api/users?page=1&sort=name HTTP/1.1\nAccept: application/json\nAuthorization: Bearer abc\n")
    // findFileByPath gives null for a path it cannot find, which would fail at the !! here.
    val file = PsiManager.getInstance(Project(dir.toString()))
      .findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("api.http").toString())!!)
    assertIs<HttpRequestPsiFile>(file)
    assertTrue(file.errors().isEmpty())

    val request = HttpRequestPsiUtils.getFirstRequest(file)!!
    assertEquals("GET", request.httpMethod)
    val target = request.requestTarget!!
    assertEquals("https", target.scheme!!.text)
    assertEquals("example.com", target.host!!.text)
    assertEquals("8080", target.port!!.text)
    // The path stops at '?', so the query is not part of it. Each parameter splits at '=' into a
    // key and a value.
    assertEquals("/api/users", target.pathAbsolute!!.text)
    assertEquals(listOf("page" to "1", "sort" to "name"),
                 target.query!!.queryParameterList.map { it.queryParameterKey!!.text to it.queryParameterValue!!.text })
    // The protocol version after the target is an element of its own, read through the util rather
    // than from the request.
    assertEquals("HTTP/1.1", HttpRequestPsiUtils.getProtocol(request)!!.text)
    assertEquals(listOf("Accept" to "application/json", "Authorization" to "Bearer abc"),
                 request.headerFieldList.map { it.headerFieldName!!.text to it.headerFieldValue!!.text })
  }

  @Test
  fun `a post with a json body and a response handler script`() {
    // A blank line ends the headers. The body runs up to the blank line before '>', and its
    // trailing newline is not part of its text.
    val request = requests("POST http://localhost/login\nContent-Type: application/json\n\n{\n  \"user\": \"a\"\n}\n\n" +
                           "> {%\n  client.global.set(\"token\", response.body.token);\n%}\n").single()
    assertEquals("POST", request.httpMethod)
    val body = assertIs<HttpRequestMessagesGroup>(request.requestBody).requestMessageList.single()
    assertEquals("{\n  \"user\": \"a\"\n}", assertIs<HttpMessageBody>(body).text)
    // The script body is the exact text between {% and %}, newlines included. An inline script
    // leaves the handler without a file path.
    assertEquals("\n  client.global.set(\"token\", response.body.token);\n",
                 request.responseHandler!!.responseScript!!.scriptBody!!.text)
    assertNull(request.responseHandler!!.filePath)
  }

  @Test
  fun `input file, output file, handler file and pre-request script`() {
    // A '<' line with {% %} before the method holds a pre-request script. After the blank line,
    // '<' names a body file, '>' a handler file, and '>>' an output file whose path may contain {{
    // }} variables.
    val request = requests("< {% request.variables.set(\"a\", 1) %}\nPUT /upload\n\n< ./body.json\n\n> ./check.js\n>> out/{{name}}.json\n").single()
    assertEquals(" request.variables.set(\"a\", 1) ", request.preRequestHandler!!.preRequestScript!!.scriptBody!!.text)
    val input = assertIs<HttpInputFile>(assertIs<HttpRequestMessagesGroup>(request.requestBody).requestMessageList.single())
    assertEquals("./body.json", input.filePath!!.presentablePath)
    assertEquals("./check.js", request.responseHandler!!.filePath!!.text)
    val output = request.outputFile!!.outputFilePath!!
    assertEquals("out/{{name}}.json", output.text)
    assertEquals("name", output.variableList.single().text.removeSurrounding("{{", "}}"))

    // '>>!' marks the output as forced, and '<>' names a file to compare the response with.
    val forced = requests("GET /a\n\n>>! out.json\n<> ./previous.json\n").single()
    assertEquals(listOf(false, true), listOf(request.outputFile!!.isForce, forced.outputFile!!.isForce))
    assertEquals("./previous.json", forced.differenceFileList.single().filePath!!.text)
  }

  @Test
  fun `variables and dynamic variables in the url and in headers`() {
    // {{name}} is a plain variable and {{$name(args)}} a dynamic one. Both may appear in the host,
    // the port, the path, query values and header values.
    val request = requests("GET {{scheme_host}}:{{port}}/users/{{id}}?q={{query}}\nX-Request-Id: {{\$random.integer(1, 100)}}\n" +
                           "X-Name: {{\$random.alphabetic('a', 2.5)}}; tag={{tag}}\n").single()
    val target = request.requestTarget!!
    assertEquals("{{scheme_host}}", target.host!!.variableList.single().text)
    assertEquals("{{port}}", target.port!!.variableList.single().text)
    assertEquals("{{id}}", target.pathAbsolute!!.variableList.single().text)
    assertEquals("{{query}}", target.query!!.queryParameterList.single().queryParameterValue!!.variableList.single().text)

    // Destructuring takes the first two header values in order: X-Request-Id, then X-Name.
    val (id, name) = request.headerFieldList.map { it.headerFieldValue!! }
    val expr = id.dynamicVariableList.single().dynamicVariableExpr!!
    // The reference leaves out the $ and the braces. Arguments keep their text, so the quotes stay
    // in 'a'.
    assertEquals("random.integer", expr.dynamicVariableReference!!.text)
    assertEquals(listOf("1", "100"), expr.dynamicVariableArgs!!.dynamicVariableArgList.map { it.text })
    assertEquals(listOf("'a'", "2.5"), name.dynamicVariableList.single().dynamicVariableExpr!!.dynamicVariableArgs!!.dynamicVariableArgList.map { it.text })
    assertEquals("{{tag}}", name.variableList.single().text)
  }

  @Test
  fun `doc comment tags belong to the request they precede`() {
    // The '# ' lines just before a request form its doc comment. Each '@' line becomes a typed tag
    // in text order. '# Logs in' is not a tag, so tags[0] is @name.
    val file = parse("# Logs in\n# @name login\n# @no-redirect\n# @timeout 5s\nPOST /login\n\n" +
                     "### second\n# @connection-timeout 200ms\nGET /me\n")
    val (first, second) = HttpRequestPsiUtils.getRequestBlocks(file).map { it.request!! }
    val tags = HttpRequestPsiUtils.findDocComment(first)!!.tags
    assertEquals("login", assertIs<HttpDocNameTag>(tags[0]).name)
    assertIs<HttpDocNoRedirectTag>(tags[1])
    // @timeout yields the socket-timeout tag, and 5s is read as 5000 ms.
    assertEquals(5000, assertIs<HttpDocSocketTimeoutTag>(tags[2]).durationInMillis)

    val secondTag = assertIs<HttpDocConnectionTimeoutTag>(HttpRequestPsiUtils.findDocComment(second)!!.tags.single())
    assertEquals(200, secondTag.durationInMillis)
    // The separator line, title included, is found as a previous sibling of the second request.
    assertEquals("### second", HttpRequestPsiUtils.getPrevSiblingByType(second, HttpRequestElementTypes.REQUEST_SEPARATOR, true)!!.text)
  }

  @Test
  fun `timeout durations are read by unit and bad ones are refused`() {
    // Parses "# <text>" above a bare GET and returns the single tag's duration in milliseconds. An
    // invalid duration throws inside this call.
    fun duration(text: String): Int =
      (HttpRequestPsiUtils.findDocComment(requests("# $text\nGET /\n").single())!!.tags.single() as HttpDocTimeoutTag).durationInMillis
    // A bare number counts as seconds, so 3 gives 3000, and an '=' after the tag name is allowed.
    assertEquals(3000, duration("@timeout 3"))
    // m means minutes, so 2m gives 120 000 ms, and ms means milliseconds.
    assertEquals(120_000, duration("@timeout = 2m"))
    assertEquals(250, duration("@connection-timeout 250ms"))
    assertThrows<HttpDocTimeoutTag.InvalidDurationException> { duration("@timeout 3h") }
    assertThrows<HttpDocTimeoutTag.InvalidDurationException> { duration("@timeout") }
    // 3 000 000 minutes would be 180 000 000 000 ms, which does not fit in the Int the duration is
    // returned as.
    assertThrows<HttpDocTimeoutTag.InvalidDurationException> { duration("@timeout 3000000m") }
  }

  @Test
  fun `requests split at separators, file variables and run blocks between them`() {
    // '@name = value' lines are file variables, and the one after the second separator belongs to
    // the DELETE block. 'run #title (overrides)' names a request by the title after its ###, with
    // variables replaced. The trailing ### adds no block, so there are three execution blocks with
    // the run block last.
    val file = parse("@host = localhost\n\n### Get users\nGET http://{{host}}/users\n\n###\n@id = 1\nDELETE http://{{host}}/users/{{id}}\n\n" +
                     "### Run it\nrun #Get users (@host=example.com)\n###\n")
    assertTrue(file.errors().isEmpty())
    val blocks = HttpRequestPsiUtils.getExecutionBlocks(file)
    assertEquals(3, blocks.size)
    val (get, delete) = HttpRequestPsiUtils.getRequestBlocks(file)
    // The separator line with its title is the first child of its request block.
    assertEquals("### Get users", get.firstChild!!.text)
    assertEquals("id", delete.fileVariableList.single().fileVariableName!!.text)

    val run = assertIs<HttpRunBlock>(blocks[2])
    assertEquals("Get users", run.requestName!!.name)
    assertEquals("example.com", run.runBlockOverride!!.fileVariableList.single().fileVariableValue!!.text)
  }

  @Test
  fun `websocket messages with wait-for-server separators`() {
    // Each '===' line starts a new WebSocket message, even when no text follows it. An option
    // written on that line, such as wait-for-server, is kept on the separator.
    val request = requests("WEBSOCKET ws://localhost:8080/ws\nContent-Type: application/json\n\n===\n{\"a\": 1}\n" +
                           "=== wait-for-server\n=== wait-for-server\n{\"b\": 2}\n").single()
    assertEquals("WEBSOCKET", request.httpMethod)
    assertEquals("ws", request.requestTarget!!.scheme!!.text)
    val messages = assertIs<HttpRequestMessagesGroup>(request.requestBody).requestMessageList.map { assertIs<HttpMessageBody>(it) }
    assertEquals(listOf(null, "wait-for-server", "wait-for-server"), messages.map { it.requestMessageSeparator!!.waitServerOption?.text })
    // A message's text starts at its own separator and ends before the next one, without the
    // trailing newline.
    assertEquals(listOf("===\n{\"a\": 1}", "=== wait-for-server", "=== wait-for-server\n{\"b\": 2}"), messages.map { it.text })
  }

  @Test
  fun `multipart and form bodies follow the content type`() {
    // Parts are split by --WebBoundary lines, and the last part ends at --WebBoundary--.
    val multipart = requests("POST /upload\nContent-Type: multipart/form-data; boundary=WebBoundary\n\n--WebBoundary\n" +
                             "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\n\n< ./a.txt\n--WebBoundary\n" +
                             "Content-Disposition: form-data; name=\"text\"\n\nhello\n--WebBoundary--\n").single()
    val fields = assertIs<HttpMultipartMessage>(multipart.requestBody).multipartFieldList
    assertEquals(2, fields.size)
    // Header names and options are looked up without regard to case. "content-type" finds
    // Content-Type, and "Boundary" finds boundary=.
    assertEquals("WebBoundary", multipart.getHeaderField("content-type")!!.headerFieldValue!!.getHeaderFieldOption("Boundary"))
    assertEquals(listOf("file" to "a.txt", "text" to null),
                 fields.map { it.multipartFieldDescription!!.getHeaderFieldOption("name") to it.multipartFieldDescription!!.getHeaderFieldOption("filename") })
    assertIs<HttpInputFile>(fields[0].requestMessagesGroup!!.requestMessageList.single())
    assertEquals("hello", fields[1].requestMessagesGroup!!.text)

    // The '&' between form pairs may be followed by a line break. Values keep their percent
    // escapes and {{ }} variables as written.
    val form = requests("POST /login\nContent-Type: application/x-www-form-urlencoded\n\nuser=a%20b&\npassword={{pwd}}\n").single()
    val parameters = assertIs<HttpFormUrlencodedBody>(form.requestBody).formUrlencodedParameterList
    assertEquals(listOf("user" to "a%20b", "password" to "{{pwd}}"),
                 parameters.map { it.formUrlencodedParameterKey!!.text to it.formUrlencodedParameterValue!!.text })
  }

  @Test
  fun `invalid text yields error elements and keeps every character`() {
    // Each text is malformed somewhere, in its method, target, variable, script, stray text,
    // dynamic arguments, run block or doc tag.
    val texts = listOf(
      "FOO http://localhost\n",
      "GET http://localhost/a b c\nAccept: x\n",
      "GET http://{{host\n",
      "POST /a\n\n{}\n> {% unterminated\n",
      "GET /a\n\n> ./h.js\nstray text\n### next\nGET /b\n",
      "GET {{\$random.integer(1 2)}}\n",
      "@ = 1\n### \nrun\n",
      "### only\n###\n# @timeout x\n",
    )
    for (text in texts) {
      val file = parse(text)
      // The tree's text must match the input character for character, even where parsing fails.
      assertEquals(text, file.text)
      assertTrue(file.errors().isNotEmpty(), "no error element in: $text")
    }
    // The parser recovers at '### next', so both requests are found while the error element stays
    // inside the first one.
    val recovered = parse("GET /a\n\n> ./h.js\nstray text\n### next\nGET /b\n")
    assertEquals(listOf("/a", "/b"), HttpRequestPsiUtils.getRequestBlocks(recovered).map { it.request!!.requestTarget!!.text })
    assertNotNull(PsiTreeUtil.findChildOfType(HttpRequestPsiUtils.getFirstRequest(recovered), PsiErrorElement::class.java))
  }
}
