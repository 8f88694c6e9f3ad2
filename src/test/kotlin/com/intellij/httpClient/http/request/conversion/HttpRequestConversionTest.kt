/*
 * Checks how a request in a .http file becomes a RestClientRequest. Each case writes the file into
 * a temp directory, takes its first request and converts it with a root substitutor built from the
 * project, an environment and the file, with invalid-variable reporting switched on. Assertions
 * cover variable filling in the URL, query, headers and bodies, body files sent with substitution
 * applied, multipart and form-urlencoded bodies, and doc-tag configuration. They also cover the
 * round trip from request back to text and the converter that reads requests through a pointer.
 * Unresolvable variables and missing files surface as HttpRequestValidationException, and the
 * tests compare its message.
 */
package com.intellij.httpClient.http.request.conversion

import com.intellij.httpClient.execution.RestClientFormBodyPart
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.impl.HttpRequestConverter
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.httpClient.http.request.substitution.createRootSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class HttpRequestConversionTest {
  @TempDir
  lateinit var dir: Path

  private val project by lazy { Project(dir.toString()) }

  /**
   * Writes first and only then looks the file up, so the PSI sees the new contents. The name
   * parameter lets one test hold two files side by side, as the round-trip test does.
   */
  private fun open(text: String, name: String = "api.http"): PsiFile {
    dir.resolve(name).writeText(text)
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
  }

  /**
   * Only the first request of the file is converted. invalidVariablesAware(true) is applied on
   * every call, and the tests expecting "Unresolved variable" exceptions go through this path.
   */
  private fun convert(file: PsiFile, environment: HttpRequestEnvironment = HttpRequestEnvironment.empty()): RestClientRequest =
    HttpRequestPsiConverter.toRestClientRequest(HttpRequestPsiUtils.getFirstRequest(file)!!,
                                                createRootSubstitutor(project, environment, file).invalidVariablesAware(true))

  @Test
  fun `file variables fill the URL, query, headers and body`() {
    val request = convert(open("""
      @host = localhost:8080
      @token = abc

      POST http://{{host}}/items?q={{token}}&page=2
      Authorization: Bearer {{token}}
      Content-Type: application/json

      {"token": "{{token}}"}
    """.trimIndent()))

    assertEquals("POST", request.httpMethod)
    // The query string is split off: url keeps scheme, substituted host with port, and path. q and
    // page move into parameters in their written order.
    assertEquals("http://localhost:8080/items", request.url)
    assertEquals(listOf("q" to "abc", "page" to "2"), request.parameters.map { it.key to it.value })
    assertEquals(listOf("Authorization" to "Bearer abc", "Content-Type" to "application/json"),
                 request.headers.map { it.key to it.value })
    // trim removes the whitespace around the body, so only the substituted JSON is compared.
    assertEquals("""{"token": "abc"}""", request.textToSend.trim())
  }

  @Test
  fun `an unknown variable fails the conversion with its name`() {
    val e = assertThrows<HttpRequestValidationException> { convert(open("GET http://localhost/{{missing}}\n")) }
    // The message carries the bare variable name, without braces.
    assertEquals("Unresolved variable: missing", e.message)
  }

  @Test
  fun `a body file has its variables filled in a copy`() {
    // body.json on disk holds {{id}}. The file attached to the request must read with 42 in its
    // place, so what is sent is not the raw body.json text.
    dir.resolve("body.json").writeText("""{"id": "{{id}}"}""")
    val request = convert(open("""
      @id = 42
      POST http://localhost/items
      Content-Type: application/json

      < ./body.json
    """.trimIndent()))

    assertTrue(request.haveFileToSend)
    assertEquals("""{"id": "42"}""", request.files.single().readText())
  }

  @Test
  fun `a missing body file is reported with its line`() {
    val e = assertThrows<HttpRequestValidationException> {
      convert(open("POST http://localhost/items\n\n< ./absent.json\n"))
    }
    // The check is only that the message mentions the missing file's name.
    assertTrue(e.message!!.contains("absent.json"), e.message)
  }

  @Test
  fun `multipart parts become text and file parts`() {
    dir.resolve("data.txt").writeText("file content")
    val request = convert(open("""
      POST http://localhost/upload
      Content-Type: multipart/form-data; boundary=WebBoundary

      --WebBoundary
      Content-Disposition: form-data; name="title"

      Hello
      --WebBoundary
      Content-Disposition: form-data; name="data"; filename="data.txt"
      Content-Type: text/plain

      < ./data.txt
      --WebBoundary--
    """.trimIndent()))

    assertTrue(request.isFileUpload)
    // The boundary is taken from the boundary= parameter of the Content-Type header.
    assertEquals("WebBoundary", request.multipartBoundary)
    // Destructuring relies on document order: the title part first, the file part second.
    val (text, file) = request.formBodyPart
    assertIs<RestClientFormBodyPart.RestClientStringBodyPart>(text)
    // The text part's content is trimmed before comparing, so surrounding line breaks do not
    // matter.
    assertEquals("title" to "Hello", text.fieldName to text.content.trim())
    assertIs<RestClientFormBodyPart.RestClientFileBodyPart>(file)
    assertEquals("data.txt", file.fileName)
    // The file part's file must read back as the content of data.txt.
    assertEquals("file content", file.file.readText())
  }

  @Test
  fun `a form-urlencoded body is joined from its parameters`() {
    val request = convert(open("""
      @name = Ann
      POST http://localhost/form
      Content-Type: application/x-www-form-urlencoded

      name={{name}}&age=3
    """.trimIndent()))
    // The joined body keeps key order and separators, with {{name}} replaced by Ann.
    assertEquals("name=Ann&age=3", request.textToSend)
  }

  @Test
  fun `doc tags give the request config`() {
    val request = convert(open("""
      # @no-redirect
      # @no-cookie-jar
      # @timeout 5
      GET http://localhost/moved
    """.trimIndent()))
    // @no-redirect and @no-cookie-jar each turn one config flag to false.
    assertFalse(request.config.isFollowRedirects)
    assertFalse(request.config.isSaveCookies)
    // @timeout counts seconds: 5 becomes a socket timeout of 5000 ms.
    assertEquals(5000, request.config.socketTimeoutMs)
  }

  @Test
  fun `a request converts back into request text that converts to the same request`() {
    val request = convert(open("""
      # @no-redirect
      PUT http://localhost/items?id=1
      Accept: application/json
      Authorization: Basic user secret

      {"a": 1}
    """.trimIndent()))

    // toPsiHttpRequest renders the request as text. The text is written as again.http and
    // converted anew, so the check is that conversion gives the same result, not that the text is
    // identical.
    val text = HttpRequestPsiConverter.toPsiHttpRequest(request)
    val again = convert(open(text, "again.http"))
    // Method, URL, trimmed body and redirect flag are compared as one list, so a mismatch shows
    // all four together.
    assertEquals(listOf(request.httpMethod, request.url, request.textToSend.trim(), request.config.isFollowRedirects),
                 listOf(again.httpMethod, again.url, again.textToSend.trim(), again.config.isFollowRedirects))
    assertEquals(request.parameters.map { it.key to it.value }, again.parameters.map { it.key to it.value })
    // The Basic Authorization header comes back as auth data: name user and scheme Basic survive
    // the round trip.
    assertEquals("user", again.authData!!.authCredentials.name)
    assertEquals("Basic", again.authData!!.scope.schemeName)
  }

  @Test
  fun `the request converter takes a request through its pointer and fails once it is gone`() {
    val file = open("@id = 7\nDELETE http://localhost/items/{{id}}\n")
    val request = HttpRequestPsiUtils.getFirstRequest(file)!!
    val substitutor = createRootSubstitutor(project, HttpRequestEnvironment.empty(), file)

    // The pointer is a lambda that returns the request, and the converter reads the request only
    // through it.
    val converted = HttpRequestConverter().psiToCommonRequest(SmartPsiElementPointer { request }, substitutor)
    assertEquals("DELETE http://localhost/items/7", "${converted.httpMethod} ${converted.url}")

    val e = assertThrows<HttpRequestValidationException> {
      // A pointer that returns null makes the converter throw instead of converting.
      HttpRequestConverter().psiToCommonRequest(SmartPsiElementPointer { null }, substitutor)
    }
    assertEquals("The request is no longer in its file", e.message)
  }
}
