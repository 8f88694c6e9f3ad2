/*
 * Exercises environment resolution for .http files. Tests write public and private environment
 * JSON, certificates and request files under a temp directory, then build a named environment for
 * a request file with HttpRequestEnvironment.create. The environment supplies variables to
 * conversion, throws for an unknown name, and exposes SSL and auth sections. Problems in those
 * sections come back as error values rather than exceptions. Public and private files of one
 * environment are combined, and environment files are searched for upward from the request's
 * directory.
 */
package com.intellij.httpClient.http.request.conversion

import com.intellij.httpClient.execution.ssl.CertificateFormat
import com.intellij.httpClient.execution.ssl.PrivateKeyFormat
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.environment.auth.AuthConfiguration
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.httpClient.http.request.substitution.createRootSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HttpRequestEnvironmentTest {
  @TempDir
  lateinit var dir: Path

  private val project by lazy { Project(dir.toString()) }

  /**
   * Creates missing parent directories, so nested paths such as a/b/c/api.http can be written. It
   * also trims the indentation of raw strings and returns the path written.
   */
  private fun write(path: String, text: String): Path = dir.resolve(path).also {
    it.parent.createDirectories()
    it.writeText(text.trimIndent())
  }

  /**
   * Finds only files already written; the !! fails the test when the path is absent.
   */
  private fun open(path: String): PsiFile =
    PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(path).toString())!!)!!

  /**
   * Defaults to the environment named dev, the key used by most of the JSON below.
   */
  private fun environment(file: PsiFile, name: String = "dev"): HttpRequestEnvironment = HttpRequestEnvironment.create(project, name, file)

  @Test
  fun `a request converts with variables of the public and the private environment`() {
    write("http-client.env.json", """
      {"dev": {"host": "localhost:8080", "token": "public-token", "user": {"name": "ann", "roles": ["a", "b"]}},
       "prod": {"host": "example.org"}}
    """)
    // token is also set in the public dev section. The request must get the private value, while
    // host and user still come from the public file.
    write("http-client.private.env.json", """{"dev": {"token": "private-token"}}""")
    write("api.http", """
      @path = users

      POST http://{{host}}/{{path}}/{{user.name}}
      Authorization: Bearer {{token}}
      Content-Type: application/json

      {"roles": "{{user.roles}}"}
    """)
    val file = open("api.http")

    val request = HttpRequestPsiConverter.toRestClientRequest(
      HttpRequestPsiUtils.getFirstRequest(file)!!, createRootSubstitutor(project, environment(file), file).invalidVariablesAware(true))

    // {{user.name}} reads a field of the nested object user.
    assertEquals("http://localhost:8080/users/ann", request.url)
    assertEquals("Bearer private-token", request.headers.single { it.key == "Authorization" }.value)
    // An array used as {{user.roles}} is joined with commas: ["a", "b"] gives a,b.
    assertEquals("""{"roles": "a,b"}""", request.textToSend.trim())
  }

  @Test
  fun `environment files above the request file are found, the nearest first`() {
    write("http-client.env.json", """{"dev": {"host": "root"}, "far": {"host": "far-away"}}""")
    // a/ is nearer to a/b/c/api.http than the root, so dev takes host from it. far exists only at
    // the root, so it is still found further up.
    write("a/http-client.env.json", """{"dev": {"host": "near"}}""")
    write("a/b/c/api.http", "GET http://{{host}}/\n")
    val file = open("a/b/c/api.http")

    assertEquals("near", environment(file).getVariableValue("host"))
    assertEquals("far-away", environment(file, "far").getVariableValue("host"))
  }

  @Test
  fun `an unknown environment is reported by its name`() {
    write("api.http", "GET http://localhost/\n")
    val e = assertThrows<HttpRequestValidationException> { environment(open("api.http"), "staging") }
    // The failure is thrown by creating the environment itself, not by a later variable lookup.
    assertEquals("Environment 'staging' is not found", e.message)
  }

  @Test
  fun `the SSL section of a private environment gives the SSL configuration`() {
    // The certificate and key files are empty; the assertions look only at their paths and
    // formats.
    write("certs/client.pem", "")
    write("certs/client.key", "")
    // The public dev section has no variables, so the SSL section comes from the private file
    // alone.
    write("http-client.env.json", """{"dev": {}}""")
    write("http-client.private.env.json", """
      {"dev": {"SSLConfiguration": {
        "clientCertificate": "certs/client.pem",
        "clientCertificateKey": {"path": "certs/client.key", "format": "PEM"},
        "verifyHostCertificate": false
      }}}
    """)
    write("api.http", "GET https://localhost/\n")

    val ssl = assertIs<SslConfiguration.Configured>(environment(open("api.http")).sslConfiguration)
    // The relative certs/client.pem resolves to the file under the temp directory, where both the
    // environment files and api.http live.
    assertEquals(dir.resolve("certs/client.pem"), ssl.certificate!!.path)
    // The certificate is given as a bare path string and still reports PEM as its format.
    assertEquals(CertificateFormat.PEM, ssl.certificate!!.format)
    assertEquals(PrivateKeyFormat.PEM, ssl.key!!.format)
    // verifyHostCertificate false becomes insecureSslConnection true.
    assertTrue(ssl.insecureSslConnection)
  }

  @Test
  fun `a malformed SSL section gives its error`() {
    write("certs/client.key", "")
    // No public environment file exists in this case; the private file alone is enough for dev to
    // be found.
    write("http-client.private.env.json", """{"dev": {"SSLConfiguration": {"clientCertificateKey": "certs/client.key"}}}""")
    write("api.http", "GET https://localhost/\n")
    val ssl = assertIs<SslConfiguration.Error>(environment(open("api.http")).sslConfiguration)
    assertEquals("clientCertificateKey is given without clientCertificate", ssl.error)

    // Written under other/, so this request file has its own nearest private file. That file
    // points the certificate at a path that was never written.
    write("other/http-client.private.env.json", """{"dev": {"SSLConfiguration": {"clientCertificate": "missing.pem"}}}""")
    write("other/api.http", "GET https://localhost/\n")
    val missing = assertIs<SslConfiguration.Error>(environment(open("other/api.http")).sslConfiguration)
    // The error starts with the missing file's name as written in the JSON.
    assertTrue(missing.error.startsWith("File 'missing.pem' is not found"), missing.error)
  }

  @Test
  fun `an OAuth2 auth section gives its configuration with variables filled`() {
    // {{clientId}} is filled from the public dev variables and {{secret}} from the private file.
    // Auth values therefore pass through the same substitution as requests.
    write("http-client.env.json", """
      {"dev": {
        "clientId": "my-app",
        "Security": {"Auth": {"main": {
          "Type": "OAuth2",
          "Grant Type": "Client Credentials",
          "Client ID": "{{clientId}}",
          "Client Secret": "{{secret}}",
          "Token URL": "http://localhost/token",
          "Custom Request Parameters": {"audience": "api"}
        }}}
      }}
    """)
    write("http-client.private.env.json", """{"dev": {"secret": "s3cr3t"}}""")
    write("api.http", "GET http://localhost/\n")

    // getConfig belongs to HttpAuthAwareEnvironment, so the environment is cast first.
    val config = (environment(open("api.http")) as HttpAuthAwareEnvironment).getConfig("main")
    // Two type checks in a row: the result must be Success, and its value must be the OAuth2 kind.
    val oauth2 = assertIs<AuthConfiguration.OAuth2>(assertIs<PartialResult.Success<AuthConfiguration<*>>>(config).result)
    assertEquals("my-app", oauth2.config.clientId)
    assertEquals("s3cr3t", oauth2.config.clientSecret)
    // The JSON sets no client authentication, yet BASIC is expected.
    assertEquals(ClientAuthentication.BASIC, oauth2.config.clientAuthMethod)
    assertEquals("http://localhost/token", assertIs<GrantType.ClientCredentials>(oauth2.config.grantType).tokenUrl)
    assertEquals(listOf("audience" to "api"), oauth2.config.customParameters.map { it.name to it.value })
    // The JSON says nothing about acquisition, yet acquireAutomatically is expected to be true.
    assertTrue(oauth2.acquireAutomatically)
  }

  @Test
  fun `a malformed auth section gives its error message`() {
    write("http-client.env.json", """
      {"dev": {"Security": {"Auth": {
        "noUrl": {"Type": "OAuth2", "Grant Type": "Client Credentials", "Client ID": "app"},
        "badGrant": {"Type": "OAuth2", "Grant Type": "Magic", "Client ID": "app"},
        "badType": {"Type": "OAuth2", "Client ID": 42}
      }}}}
    """)
    write("api.http", "GET http://localhost/\n")
    val env = environment(open("api.http")) as HttpAuthAwareEnvironment

    // Local helper: fails unless getConfig returns an Error, then yields its message.
    fun error(id: String) = assertIs<PartialResult.Error<String>>(env.getConfig(id)).error
    // noUrl lacks Token URL under Client Credentials, badGrant names an unknown grant, and badType
    // gives Client ID as a number.
    assertEquals("Property 'Token URL' is missing", error("noUrl"))
    assertTrue(error("badGrant").startsWith("Unexpected grant type 'Magic'"), error("badGrant"))
    assertEquals("Client ID must be a string", error("badType"))
    // An id with no section at all is reported as a missing property, while getConfigDeclaration
    // returns null for it.
    assertEquals("Property 'absent' is missing", error("absent"))
    assertNull(env.getConfigDeclaration("absent"))
  }
}
