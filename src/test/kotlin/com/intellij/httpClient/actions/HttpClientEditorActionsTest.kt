/*
 * Drives two actions looked up by id through ActionManager, HTTPClient.AddRequest and
 * HTTPClient.OpenCollection, in a project rooted in a per-test temp directory. A popup is answered
 * by setting ListPopup.choice before the action runs, and what it offered is read back from
 * captured standard output as "[popup] Title: item | item". System properties move the scratch
 * root and the collection; reset clears them and the choice after each test so none leaks into the
 * next. The examples test then runs the opened file through a run configuration and reads its
 * console.
 */
package com.intellij.httpClient.actions

import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentManager
import com.intellij.httpClient.actionEvent
import com.intellij.httpClient.captureOutput
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.waitUntil
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The editor toolbar's actions, taken by id from plugin.xml: "Add request" and the examples collection. */
class HttpClientEditorActionsTest {
  @TempDir
  lateinit var dir: File

  private val project by lazy { Project(dir.path) }

  @AfterEach
  fun reset() {
    ListPopup.choice = null
    System.clearProperty("idea.scratch.path")
    System.clearProperty("http.client.collection.path")
  }

  private fun document(file: VirtualFile): Document =
    PsiDocumentManager.getInstance(project).getDocument(PsiManager.getInstance(project).findFile(file)!!)

  /**
   * Expected text of the "GET Request" template, ending in the ### separator: the first test
   * expects it followed by a newline and the old content, the scratch test expects it alone.
   */
  private val getTemplate = "GET http://localhost:8080/api/item?id=99\nAccept: application/json\n\n###"

  @Test
  fun `Add request lists the templates and inserts the chosen one at the top of the open request file`() {
    val file = File(dir, "api.http").apply { writeText("GET http://localhost/old\n") }
    val vFile = LocalFileSystem.getInstance().findFileByPath(file.path)!!
    val editor = (FileEditorManager.getInstance(project).openFile(vFile, true).single() as TextEditor).editor
    val action = ActionManager.getInstance().getAction("HTTPClient.AddRequest")
    val event = actionEvent(project, editor)
    // update runs first, as the host does, and must leave the action enabled and visible for this
    // .http editor.
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)

    ListPopup.choice = "GET Request"
    val output = captureOutput { action.actionPerformed(event) }
    // All seven templates are offered in this order; the choice above matches one label exactly.
    assertContains(output, "[popup] Add Request: GET Request | POST Request with a Text Body | POST Request with Parameters | " +
                           "Form with a Text Field | Form with a File Field | GraphQL Request | WebSocket Request")
    // The template goes in at offset 0 with a newline after its ###, so the old request moves down
    // unchanged.
    assertEquals("$getTemplate\nGET http://localhost/old\n", editor.document.text)
  }

  @Test
  fun `Add request with no request file open writes the template into a new scratch file`() {
    val scratches = File(dir, "scratches")
    // Moves the scratch root into the temp dir, so the new scratch file is expected at
    // scratches/rest-api.http.
    System.setProperty("idea.scratch.path", scratches.path)
    File(dir, "notes.txt").writeText("notes")
    val notes = LocalFileSystem.getInstance().findFileByPath(File(dir, "notes.txt").path)!!
    // An editor over plain text, not an .http file; the last assertion checks its document is left
    // as it was.
    val editor = EditorImpl(Document("notes"))
    FileEditorManager.getInstance(project).openFile(notes, true)

    ListPopup.choice = "GET Request"
    ActionManager.getInstance().getAction("HTTPClient.AddRequest").actionPerformed(actionEvent(project, editor))
    val scratch = FileEditorManager.getInstance(project).selectedFiles.single()
    assertEquals(File(scratches, "rest-api.http").path, File(scratch.path).path)
    assertEquals(getTemplate, document(scratch).text)
    assertEquals("notes", editor.document.text)
  }

  @Test
  fun `the examples popup lists the collection with what's new first, opens the chosen file in the test environment and it runs`() {
    val action = ActionManager.getInstance().getAction("HTTPClient.OpenCollection")
    ListPopup.choice = "GraphQL Requests"
    val output = captureOutput { action.actionPerformed(actionEvent(project)) }
    assertContains(output, "[popup] Examples: *What's New | GraphQL Requests | WebSocket Requests | Help")
    // The file may be selected only after actionPerformed returns; waitUntil polls every 20 ms for
    // up to 10 s.
    assertTrue(waitUntil { FileEditorManager.getInstance(project).selectedFiles.singleOrNull()?.name == "graphql-requests.http" })
    val file = FileEditorManager.getInstance(project).selectedFiles.single()
    // Opening an example selects the "test" environment for that file.
    assertEquals("test", HttpClientSelectedEnvironments.getInstance(project).get(file))

    // A configuration is made from the first factory's template, pointed at the opened example and
    // run with the default executor.
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.filePath = file.path
    ProgramRunnerUtil.executeConfiguration(RunManager.getInstance(project).createConfiguration(configuration), DefaultRunExecutor.getRunExecutorInstance())
    val run = RunContentManager.getInstance(project).allDescriptors.single()
    // Waits up to 30 s for the run to end before reading the console, whose text is also the
    // failure message below.
    assertTrue(run.processHandler.waitFor(30_000))
    val console = (run.executionConsole as SMTRunnerConsoleView).console.text
    assertEquals(4, Regex("Response code: 200").findAll(console).count(), console)
    assertContains(console, "\"by\":\"alice\"")

    ListPopup.choice = "*What's New"
    captureOutput { action.actionPerformed(actionEvent(project)) }
    assertTrue(waitUntil { FileEditorManager.getInstance(project).selectedFiles.single().name == "whats-new.http" })
    val whatsNew = File(FileEditorManager.getInstance(project).selectedFiles.single().path)
    assertTrue(whatsNew.readText().contains("run example.http") && File(whatsNew.parentFile, "example.http").isFile)
    // Once opened, What's New loses its leading * and moves from first place to after the other
    // examples, just before Help.
    assertContains(captureOutput { action.actionPerformed(actionEvent(project)) }, "[popup] Examples: GraphQL Requests | WebSocket Requests | What's New | Help")
  }

  @Test
  fun `a missing examples collection gives an error balloon`() {
    // Points the collection at a directory under the temp dir that does not exist.
    System.setProperty("http.client.collection.path", File(dir, "none").path)
    val output = captureOutput { ActionManager.getInstance().getAction("HTTPClient.OpenCollection").actionPerformed(actionEvent(project)) }
    assertContains(output, "[balloon ERROR] The examples collection is not found")
  }
}
