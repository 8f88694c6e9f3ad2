package com.intellij.httpClient.http.request.run

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.impl.IntentionMenuContributor
import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentManager
import com.intellij.httpClient.actionEvent
import com.intellij.httpClient.captureOutput
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelV2
import com.intellij.httpClient.http.request.run.v2.EditorScaleAwareSplitButton
import com.intellij.httpClient.waitUntil
import com.intellij.ide.actions.runAnything.activity.RunAnythingProvider
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationProvider
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.awt.event.MouseEvent
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The editor's ways to run one request, each reached as the host reaches it: the gutter marker made by the registered
 * highlighting pass factory, the Alt+Enter contributor, Run Anything and the environment chooser of the editor panel.
 * `dev`, `prod` and `qa` point at the test server, under `/`, `/prod` and `/qa`.
 */
class HttpRequestRunActionsTest : HttpRequestRunTestBase() {
  @AfterEach
  fun resetPopupChoice() {
    // Clears the pre-set answer so a choice left by one test cannot answer a popup in the next.
    ListPopup.choice = null
  }

  private fun project(name: String, vararg environments: String): Project {
    // Clears requests recorded by earlier tests, since the server is shared by the whole class.
    received.clear()
    val folder = File(dir, name).apply { mkdirs() }
    // Each environment's host differs by path prefix, so the received list shows which one ran.
    // For example, prod gives `GET /prod/hello`.
    val hosts = mapOf("dev" to base, "prod" to "$base/prod", "qa" to "$base/qa")
    // For ("dev", "prod") this writes `{"dev": {"host": "<base>"}, "prod": {"host":
    // "<base>/prod"}}` as a JSON object keyed by environment name.
    File(folder, "http-client.env.json").writeText(environments.joinToString(", ", "{", "}") { """"$it": {"host": "${hosts[it]}"}""" })
    // The lines are `### getHello`, `GET {{host}}/hello`, blank, `### postEcho`, `POST ...`. That
    // is why the request lines are 1 and 4 and the names used by Run Anything are getHello and
    // postEcho.
    File(folder, "requests.http").writeText("### getHello\nGET {{host}}/hello\n\n### postEcho\nPOST {{host}}/echo\n\n{\"a\": 1}\n")
    return Project(folder.path)
  }

  /**
   * The `!!` fails fast if the file written by project is not found by the virtual file system.
   */
  private fun requestFile(project: Project): VirtualFile = LocalFileSystem.getInstance().findFileByPath("${project.basePath}/requests.http")!!

  /** The file open in an editor, highlighted by the registered passes. */
  private fun highlightedEditor(project: Project): Editor {
    // single() asserts that opening gives exactly one editor, which must be a text editor to reach
    // its Editor.
    val editor = (FileEditorManager.getInstance(project).openFile(requestFile(project), true).single() as TextEditor).editor
    val psiFile = PsiManager.getInstance(project).findFile(requestFile(project))!!
    // Runs every registered pass synchronously with a no-op progress indicator. Collection must
    // come before apply, because markers exist in the markup model only after
    // applyInformationToEditor.
    TextEditorHighlightingPassRegistrar.getInstance(project).instantiatePasses(psiFile, editor).forEach {
      it.collectInformation(object : ProgressIndicator {})
      it.applyInformationToEditor()
    }
    return editor
  }

  /**
   * Picks the highlighter whose start offset falls on the zero-based line. It fails if that line
   * has none or more than one.
   */
  private fun highlighter(editor: Editor, line: Int) = editor.markupModel.allHighlighters.single { editor.document.getLineNumber(it.startOffset) == line }

  /**
   * getChildren(null) lists the marker's popup actions without an action event.
   */
  private fun gutterActions(editor: Editor, line: Int): List<AnAction> =
    highlighter(editor, line).gutterIconRenderer!!.popupMenuActions!!.getChildren(null).toList()

  /** A click on the main part of the split-button that the gutter marker of [line] shows in its toolbar. */
  private fun clickSplitButton(editor: Editor, line: Int) {
    // Walks the renderer's component tree breadth-first. Each sequence element is the list of
    // children of all components in the previous level, and ifEmpty(null) ends the sequence once a
    // level has no children. flatten then lets single() find the one split-button.
    val button = generateSequence(listOf(highlighter(editor, line).lineMarkerRenderer as Component)) { level -> level.flatMap { (it as Container).components.asList() }.ifEmpty { null } }
      .flatten().single { it is EditorScaleAwareSplitButton }
    // A synthetic click with a click count of 1, dispatched straight to the button rather than
    // through the window.
    button.dispatchEvent(MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))
  }

  /** The console of the [index]th run shown in [project] once that run has ended. */
  private fun runConsoleText(project: Project, index: Int = 0): String {
    // Runs started from the editor are registered with the run content manager, so their
    // descriptors appear here in start order.
    val descriptors = RunContentManager.getInstance(project).allDescriptors
    // Polls for up to 30 seconds until the index-th run has been registered.
    waitUntil(30_000) { descriptors.size > index }
    val descriptor = descriptors[index]
    assertTrue(descriptor.processHandler.waitFor(30_000), "the run ends")
    // A test-tree run shows an SMTRunnerConsoleView, while a plain run shows a wrapper whose
    // delegate holds the text.
    return when (val console = descriptor.executionConsole) {
      is SMTRunnerConsoleView -> console.console.text
      is ConsoleViewWrapperBase -> (console.delegate as ConsoleViewImpl).text
      else -> error("unexpected console $console")
    }
  }

  @Test
  fun `the gutter split-button of a request runs it in the environment chosen from its popup, Alt+Enter offers the same actions`() {
    // Environments are listed as prod, dev, qa, yet the popup checked below offers them in name
    // order.
    val project = project("gutter", "prod", "dev", "qa")
    val editor = highlightedEditor(project)
    val actions = gutterActions(editor, 1)
    assertEquals(listOf("Run"), actions.map { (it as RunHttpExecutionAction).getPresentationText(project) })
    assertEquals(1, gutterActions(editor, 4).size, "the second request has its own marker")

    // Puts the caret two characters into the first request's line, so the contributors see that
    // request.
    editor.caretModel.moveToOffset(editor.document.getLineStartOffset(1) + 2)
    val intentions = ShowIntentionsPass.IntentionsInfo()
    // Collects from every registered contributor, passing -1 as the pass id and the caret offset.
    // The gutter actions they offer must equal the marker's own actions.
    ExtensionPointName<IntentionMenuContributor>("com.intellij.intentionMenuContributor").extensionList
      .forEach { it.collectActions(editor, PsiManager.getInstance(project).findFile(requestFile(project))!!, intentions, -1, editor.caretModel.offset) }
    assertEquals(actions, intentions.guttersToShow)

    // The text of the popup item to pick when the next popup appears.
    ListPopup.choice = "Run with 'prod'"
    val output = captureOutput { clickSplitButton(editor, 1) }
    // The popup prints its title, then its items joined by `|`: Run, one Run-with item per
    // environment, and running without an environment.
    assertContains(output, "[popup] Environment: Run | Run with 'dev' | Run with 'prod' | Run with 'qa' | Run without environment")
    val console = runConsoleText(project)
    assertContains(console, "Hello")
    // Only the prod host was hit, so the popup choice decided the environment.
    assertEquals(listOf("GET /prod/hello"), received)
  }

  @Test
  fun `Run Anything runs the request of the typed name in the file's environment and offers nothing for an unknown name`() {
    val project = project("anything", "dev")
    @Suppress("UNCHECKED_CAST")
    val provider = ExtensionPointName<RunAnythingProvider<Any>>("com.intellij.runAnything.executionProvider").extensionList.single()
    // A data context that answers only the project key and gives null for everything else.
    val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }
    // The typed prefix `http getH` matches getHello alone, and the command shown for it is `http `
    // followed by the request name.
    assertEquals(listOf("http getHello"), provider.getValues(context, "http getH").map { provider.getCommand(it) })
    assertTrue(provider.getValues(context, "http unknown").isEmpty())
    assertNull(provider.findMatchingValue(context, "http unknown"))

    // dev is the only environment in this project, so postEcho is sent to the base host with its
    // JSON body, and the server echoes it.
    provider.execute(context, provider.findMatchingValue(context, "http postEcho")!!)
    assertContains(runConsoleText(project), "\"echo\"")
    assertEquals(listOf("POST /echo {\"a\": 1}"), received)
  }

  @Test
  fun `the environment chosen in the editor panel is the one the next run from the gutter uses`() {
    val project = project("chooser", "dev", "prod")
    val file = requestFile(project)
    val fileEditor = FileEditorManager.getInstance(project).openFile(file, true).single()
    // Takes the first provider that has data for the file, builds its panel for the open editor,
    // and casts it to the panel that holds the environment chooser.
    val panel = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
      .firstNotNullOf { it.collectNotificationData(project, file) }.apply(fileEditor) as HttpClientNotificationPanelV2

    // Answers the chooser's popup with dev.
    ListPopup.choice = "dev"
    val output = captureOutput {
      panel.environmentChooser.actionPerformed(actionEvent(project))
      // The choice is stored asynchronously, so this waits until the selection for the file is
      // set.
      waitUntil { HttpClientSelectedEnvironments.getInstance(project).get(file) != null }
    }
    // The chooser offers No environment followed by the file's environments.
    assertContains(output, "[popup] Environment: No environment | dev | prod")
    assertEquals("dev", HttpClientSelectedEnvironments.getInstance(project).get(file))

    received.clear()
    val editor = highlightedEditor(project)
    // With dev selected, the marker has a single action whose text names that environment.
    val run = gutterActions(editor, 1).single() as RunHttpExecutionAction
    assertEquals("Run with 'dev'", run.getPresentationText(project))
    // Pre-sets prod so that a popup, if one were shown, would pick it. The received `GET /hello`
    // then shows the run used dev without asking.
    ListPopup.choice = "Run with 'prod'"
    val runOutput = captureOutput { run.actionPerformed(actionEvent(project, editor)) }
    assertTrue("[popup]" !in runOutput, "no environment is asked for")
    assertContains(runConsoleText(project), "Hello")
    assertEquals(listOf("GET /hello"), received)
  }
}
