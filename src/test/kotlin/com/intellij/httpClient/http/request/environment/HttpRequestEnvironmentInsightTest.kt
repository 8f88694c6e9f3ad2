/*
 * Tests the auth configuration validation inspection on environment files written into a per-test
 * temporary folder. `inspection` looks the tool up among the registered local inspections, and
 * `processFile` runs it on a file's PSI. Results are compared by message and by the name of the
 * flagged configuration. The second test applies the inspection's only fix in an opened editor,
 * then polls the public file until the moved section appears.
 */
package com.intellij.httpClient.http.request.environment

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.httpClient.http.request.environment.codeinsight.HttpRequestEnvironmentAuthConfigurationValidationInspection
import com.intellij.httpClient.waitUntil
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** What the plugin offers while environment files are edited: the auth configuration inspection and its fix. */
class HttpRequestEnvironmentInsightTest {
  @TempDir
  lateinit var dir: File

  private val project by lazy { Project(dir.path) }

  private fun write(name: String, text: String): File = File(dir, name).apply { writeText(text.trimIndent()) }

  private fun psi(file: File): PsiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.path)!!)!!

  /**
   * A getter, so each use looks the registered tool up again; `single` fails unless exactly one
   * tool matches.
   */
  private val inspection
    get() = ExtensionPointName<LocalInspectionTool>("com.intellij.localInspection").extensionList
      .single { it is HttpRequestEnvironmentAuthConfigurationValidationInspection }

  @Test
  fun `auth configurations missing what their type or grant type needs are reported`() {
    val file = write("http-client.env.json", """
      {"dev": {"Security": {"Auth": {
        "password": {"Type": "OAuth2", "Grant Type": "Password", "Client ID": "c", "Username": "u", "Password": "p"},
        "device": {"Type": "OAuth2", "Grant Type": "Device Authorization"},
        "no-grant": {"Type": "OAuth2", "Client ID": "c"},
        "mock": {"Type": "Mock"},
        "complete": {"Type": "OAuth2", "Grant Type": "Client Credentials", "Client ID": "c", "Client Secret": "s"}
      }}}}
    """)

    // Each problem's element sits directly under the configuration's `JsonProperty`, whose name
    // identifies the configuration.
    val problems = inspection.processFile(psi(file)).map { (it.psiElement.parent as JsonProperty).name to it.descriptionTemplate }

    // Results follow file order, "complete" is absent, and a configuration missing several
    // properties gets one message naming them all.
    assertEquals(listOf(
      "password" to "Missing required property 'Token URL'",
      "device" to "Missing required properties 'Client ID', 'Device Auth URL', 'Token URL'",
      "no-grant" to "Missing required property 'Grant Type'",
      "mock" to "Missing required property 'Token'",
    ), problems)
  }

  @Test
  fun `a Security section of the private file is reported and its fix moves it to the public file`() {
    val public = write("http-client.env.json", """{"dev": {"host": "h"}}""")
    val private = write("http-client.private.env.json", """
      {"dev": {"Security": {"Auth": {"mock": {"Type": "Mock", "Token": "{{token}}"}}}, "token": "t"}}
    """)
    val privatePsi = psi(private)
    // A public file without a Security section draws no problem.
    assertEquals(emptyList(), inspection.processFile(psi(public)))

    val problem = inspection.processFile(privatePsi).single()
    assertEquals("The Security section belongs in the public environment file", problem.descriptionTemplate)
    // `single` asserts there is exactly one fix, which is cast to an intention so it can be
    // invoked with an editor.
    val fix = problem.fixes.single() as IntentionAction
    FileEditorManager.getInstance(project).openFile(privatePsi.virtualFile, true, true)
    val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
    fix.invoke(project, editor, privatePsi)

    val mapper = ObjectMapper()
    // The move reaches the public file asynchronously, so the test polls until `Security` appears
    // there.
    waitUntil { mapper.readTree(public)["dev"]["Security"] != null }
    // The moved configuration keeps its `{{token}}` reference as written, and the public file's
    // `host` survives the move.
    assertEquals("{{token}}", mapper.readTree(public)["dev"]["Security"]["Auth"]["mock"]["Token"].asText())
    assertEquals("h", mapper.readTree(public)["dev"]["host"].asText())
    // The private file keeps only its variable, and the inspection has nothing more to report on
    // it.
    assertEquals("""{"dev":{"token":"t"}}""", mapper.readTree(private).toString())
    assertTrue(inspection.processFile(privatePsi).isEmpty())
  }
}
