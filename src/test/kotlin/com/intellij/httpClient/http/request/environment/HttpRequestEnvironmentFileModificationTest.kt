/*
 * Tests the changes the plugin writes into environment JSON files, using `dir`, `base`, `run` and
 * `runConsole` from `HttpRequestRunTestBase`. `write` puts files under `dir`, `psi` resolves them
 * to PSI, and `json` reads them back from disk with Jackson, so every assertion sees what was
 * actually written. The first test goes from a run's console hyperlink to the environment file and
 * back to another run. The other tests call `addVariableToEnvironment` and
 * `EnvironmentFileModificator` directly. They check the written JSON, including its property
 * order, and where the editor's caret ends up.
 */
package com.intellij.httpClient.http.request.environment

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.httpClient.http.request.run.HttpRequestRunTestBase
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** Changes to environment files: the console's "add to environment" fix and the environment file modificator. */
class HttpRequestEnvironmentFileModificationTest : HttpRequestRunTestBase() {
  /**
   * Replaced before every test by `openProject`, so no test sees another test's project.
   */
  private lateinit var project: Project

  /** The temporary folder is made anew for each test, though the class instance is shared. */
  @BeforeEach
  fun openProject() {
    project = Project(dir.path)
  }

  /**
   * Creates any missing parent folders and strips common indentation from the text before writing.
   */
  private fun write(name: String, text: String): File = File(dir, name).apply { parentFile.mkdirs(); writeText(text.trimIndent()) }

  private fun psi(file: File): PsiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.path)!!)!!

  private fun json(file: File) = ObjectMapper().readTree(file)

  @Test
  fun `clicking Unresolved variable in the console adds the variable to the environment chosen in the popup`() {
    val envFile = write("http-client.env.json", """{"dev": {"host": "$base"}, "prod": {"host": "$base"}}""")
    val request = "GET {{host}}/hello?q={{query}}"
    FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().findFileByPath(write("requests.http", request).path)!!, true, true)

    // The console may come as a test-runner view or as a wrapper; both are unwrapped to the
    // `ConsoleViewImpl` that holds the text and hyperlinks, and any other kind fails the test.
    val console = when (val c = runConsole(request, environment = "dev")) {
      is SMTRunnerConsoleView -> c.console
      is ConsoleViewWrapperBase -> c.delegate as ConsoleViewImpl
      else -> error("unexpected console $c")
    }
    val offset = console.text.indexOf("Unresolved variable: query")
    // The console text is the failure message, to show what was printed instead.
    assertTrue(offset >= 0, console.text)
    // Adding 3 lands inside the link text rather than on its first character; the assertions below
    // show the variable went to "dev".
    console.getHyperlinkAt(offset + 3)!!.navigate(project)

    val env = json(envFile)
    // Only "dev" gains `query`, with an empty value, beside its unchanged `host`; "prod" is left
    // alone.
    assertEquals("", env["dev"]["query"].asText())
    assertEquals(base, env["dev"]["host"].asText())
    assertEquals(null, env["prod"]["query"])
    val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
    // The caret stands right after the opening quote of the new empty value.
    assertEquals(envFile.readText().indexOf("\"query\": \"") + "\"query\": \"".length, editor.caretModel.offset)
    // With `query` now defined, the same request runs to a 200.
    assertContains(run(request, environment = "dev"), "Response code: 200")
  }

  @Test
  fun `a variable already in the environment, or an environment without a public file, is refused and nothing is written`() {
    val envFile = write("http-client.env.json", """{"dev": {"query": "a"}}""")
    val privateFile = write("http-client.private.env.json", """{"local": {"token": "t"}}""")
    val httpFile = psi(write("requests.http", "GET http://127.0.0.1/{{query}}"))

    // `exceptionOrNull` takes the failure out of the returned result; a variable that is already
    // present is refused.
    val exists = addVariableToEnvironment(project, "dev", "query", httpFile, false).exceptionOrNull()
    assertEquals("Variable 'query' is already in environment 'dev'", assertIs<HttpClientEnvironmentModificationFailedException>(exists).message)
    // "local" exists only in the private file, so there is no public file to add to.
    val noPublic = addVariableToEnvironment(project, "local", "query", httpFile, false).exceptionOrNull()
    assertEquals("Environment 'local' has no environment file to add to", assertIs<HttpClientEnvironmentModificationFailedException>(noPublic).message)
    // Both files are left exactly as written.
    assertEquals("""{"dev": {"query": "a"}}""", envFile.readText())
    assertEquals("""{"local": {"token": "t"}}""", privateFile.readText())
  }

  @Test
  fun `a variable and auth configurations are added from the live templates after the properties already there`() {
    val envFile = write("http-client.env.json", """{"dev": {"host": "h"}}""")
    val httpFile = psi(write("requests.http", "GET http://127.0.0.1/"))

    // The returned "name" is the new variable's name, and its value "v1" is written under "dev".
    assertEquals("name", runBlocking { EnvironmentFileModificator("dev", httpFile).addVariable(true, "v1") })
    assertEquals("v1", json(envFile)["dev"]["name"].asText())
    // `!!` fails the test on a null result; otherwise the result gives the editor and the id of
    // the new configuration.
    val (editor, id) = runBlocking { EnvironmentFileModificator("dev", httpFile).addAuthConfig("my-auth") }!!

    assertEquals("my-auth", id)
    val auth = json(envFile)["dev"]["Security"]["Auth"]["my-auth"]
    assertEquals("OAuth2", auth["Type"].asText())
    assertEquals("Authorization Code", auth["Grant Type"].asText())
    // The template's properties appear in this order, with OAuth2 and Authorization Code as the
    // first values.
    assertEquals(listOf("Type", "Grant Type", "Client ID", "Redirect URL", "Token URL", "Auth URL"), auth.fieldNames().asSequence().toList())
    assertEquals("h", json(envFile)["dev"]["host"].asText())
    // The searched property text is 14 characters, and the line break and brace make 16, so the
    // caret sits right after the configuration's closing brace, which therefore stands on the line
    // after its last property.
    assertEquals(envFile.readText().indexOf("\"Auth URL\": \"\"") + "\"Auth URL\": \"\"\n}".length, editor.caretModel.offset)

    runBlocking { EnvironmentFileModificator("dev", httpFile).addAuthConfig("other") }
    // Existing properties stay first, and the second call reuses the `Security` object instead of
    // adding another.
    assertEquals(listOf("host", "name", "Security"), json(envFile)["dev"].fieldNames().asSequence().toList())
    // The second configuration is appended after the first, inside the same `Auth` object.
    assertEquals(listOf("my-auth", "other"), json(envFile)["dev"]["Security"]["Auth"].fieldNames().asSequence().toList())
  }
}
