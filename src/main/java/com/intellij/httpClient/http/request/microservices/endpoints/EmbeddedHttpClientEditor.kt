/*
 * Embeds an editable HTTP request file in a Swing panel, with Submit and Open in Editor buttons
 * above a result area in a vertical splitter. The constructor builds an in-memory file, its PSI
 * file, its document and an editor, then tags the PSI file and the editor with a key so the
 * companion lookups can find the owning instance. Submitting builds a throwaway run configuration
 * from the current file text, runs it, and shows the resulting console in the result panel after
 * disposing the previous console. The message bus connection and the latest console are tied to
 * this instance's lifetime, and disposing it releases the editor.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TemplateManagerListener
import com.intellij.execution.ExecutionResult
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.ExecutionConsoleEx
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.impl.JBRunnerTabs
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.ide.actions.OpenFileAction
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.lang.LangBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.observable.util.bindVisible
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.BorderLayout

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapNotNull

class EmbeddedHttpClientEditor(
  private val project: Project,
  coroutineScope: CoroutineScope,
  val container: EditorHolder? = null,
) : BorderLayoutPanel(), Disposable {

  val psiFile: HttpRequestPsiFile
  val document: Document
  val editor: Editor
  private val tempFile: LightVirtualFile

  /**
   * Console from the last submission, kept so the next submission can dispose it before showing a
   * new one.
   */
  private var currentConsole: Disposable? = null
  private val runResultPanel: JBPanelWithEmptyText
  /**
   * Assigned in initComponent; initListeners and checkRequestsValid read it, so initComponent must
   * run before either of them.
   */
  private lateinit var submitButton: JButton

  init {
    // Starts empty; the HTTP request file type is what lets the lookup below yield an
    // HttpRequestPsiFile, and requireNotNull throws if it does not.
    tempFile = LightVirtualFile("tab.file", HttpRequestFileType.INSTANCE, "")
    psiFile = requireNotNull(PsiManager.getInstance(project).findFile(tempFile) as? HttpRequestPsiFile)
    document = requireNotNull(PsiDocumentManager.getInstance(project).getDocument(psiFile))
    // Passing false creates an editable editor rather than a viewer; it must be released through
    // EditorFactory, which dispose does.
    editor = EditorFactory.getInstance().createEditor(document, project, HttpRequestFileType.INSTANCE, false)

    // the result panel is shown or hidden following the console visibility updates of the endpoints tab
    runResultPanel = JBPanelWithEmptyText(BorderLayout()).withEmptyText(RestClientBundle.message("http.request.endpoints.tab.run.empty.panel.label"))
      .bindVisible(FlowAsObservableProperty(false, HttpClientEndpointsTabStatePreserver.getInstance(project).httpClientTabUpdates
        .filterIsInstance<HttpClientTabUpdate.ConsoleVisibilityChanged>().mapNotNull { it.isConsoleVisible }, coroutineScope))

    with(editor.settings) {
      isLineNumbersShown = false
      // The folding outline is hidden only under the old UI.
      if (!ExperimentalUI.isNewUI()) {
        isFoldingOutlineShown = false
      }
      isShowIntentionBulb = false
      isRightMarginShown = false
    }

    (editor.gutter as EditorGutterComponentEx).setPaintBackground(false)
    // These two tags back the companion lookups, one from PSI elements and one from editors.
    psiFile.putUserData(EMBEDDED_HTTP_CLIENT_KEY, this)
    editor.putUserData(EMBEDDED_HTTP_CLIENT_KEY, this)

    // The connection is parented to this instance, so both subscriptions below end when it is
    // disposed.
    val connection = project.messageBus.connect(this)
    initComponent(connection)
    initListeners(connection)
  }

  internal fun getRequests(): List<HttpRequestBlock> {
    return HttpRequestPsiUtils.getRequestBlocks(psiFile).toList()
  }

  internal fun checkRequestsValid() {
    val requests = getRequests()
    // && binds tighter than ||, so a request is rejected when (container exists and rejects it) or
    // it contains a placeholder. For example, with no container and two requests of which one has
    // a placeholder, none() is false and the button is disabled. An empty file or an active live
    // template also disables it.
    val canSubmitRequests = requests.isNotEmpty() && !editor.hasTemplates && requests.none { request ->
      container != null && !container.isRequestValid(request.request) || HttpRequestPlaceholderUtil.containsPlaceholder(request.request)
    }
    submitButton.isEnabled = canSubmitRequests
    if (submitButton.isEnabled) {
      submitButton.toolTipText = null
    }
    else {
      // The singular tooltip is used only for exactly one request; zero or several requests get
      // the plural one.
      val message = if (requests.size == 1) RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.submit.single.tooltip")
      else RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.submit.plural.tooltip")
      submitButton.toolTipText = message
    }
    // Restarts highlighting of the embedded file after the button state changes.
    DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
  }

  private fun initListeners(connection: MessageBusConnection) {
    document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Only the button label follows edits; the enabled state is recomputed elsewhere, through
        // checkRequestsValid.
        val requests = getRequests()
        submitButton.text = if (requests.size == 1) RestClientBundle.message("http.request.endpoints.tab.submit.request.action.text")
        else RestClientBundle.message("http.request.endpoints.tab.submit.requests.action.text")
      }
    })

    connection.subscribe(TemplateManager.TEMPLATE_STARTED_TOPIC, TemplateManagerListener {
      // Templates started in other editors are ignored.
      if (it.editor == editor) checkRequestsValid()
    })
  }

  private fun initComponent(connection: MessageBusConnection) {
    // Kept as a local function so the same colors can be reapplied when the color scheme changes.
    fun applyInvisibleBackground(openInEditorButton: JButton, panel: BorderLayoutPanel, buttonPanel: JPanel) {
      val background = editor.colorsScheme.defaultBackground
      submitButton.background = background
      openInEditorButton.background = background
      panel.background = background
      buttonPanel.background = background
    }

    val panel = BorderLayoutPanel()
    panel.addToCenter(editor.component)

    this.submitButton = JButton(RestClientBundle.message("http.request.endpoints.tab.submit.request.action.text"))
    this.submitButton.addActionListener {
      // The run is deferred to a later UI event rather than done inside the click handler.
      invokeLater { submitRequest() }
    }

    val buttonPanel = JPanel(HorizontalLayout(0))
    buttonPanel.add(submitButton, HorizontalLayout.LEFT)

    val openInEditorButton = JButton(LangBundle.message("button.open.in.editor"))
    openInEditorButton.addActionListener {
      invokeLater { openFileInEditor() }
    }
    buttonPanel.add(openInEditorButton, HorizontalLayout.LEFT)
    panel.addToBottom(buttonPanel)

    applyInvisibleBackground(openInEditorButton, panel, buttonPanel)

    connection.subscribe(EditorColorsManager.TOPIC, EditorColorsListener {
      applyInvisibleBackground(openInEditorButton, panel, buttonPanel)
    })

    buttonPanel.border = JBUI.Borders.empty()
    (editor as EditorEx).scrollPane.border = JBUI.Borders.empty()
    (editor as EditorEx).component.border = JBUI.Borders.empty()
    // true gives a vertical split, with the editor and buttons on top and the run output below.
    val splitter = JBSplitter(true)
    splitter.firstComponent = panel
    splitter.secondComponent = runResultPanel
    runResultPanel.background = UIUtil.getListBackground()

    addToCenter(splitter)
  }

  /**
   * A null index runs every request; otherwise only the request at that index runs.
   */
  internal fun submitRequest(index: Int? = null) {
    runResultPanel.removeAll()
    currentConsole?.let { Disposer.dispose(it) }

    val type = if (index == null) HttpClientExecutionUsageCollector.RunRequestType.RUN_ALL
    else HttpClientExecutionUsageCollector.RunRequestType.RUN_ONE
    // Logged before execution, so a run that produces no result is still counted.
    HttpClientExecutionUsageCollector.RUN_REQUEST_ACTION_EVENT_ID.log(project, type, HttpClientExecutionUsageCollector.RunRequestPlace.ENDPOINTS_TAB)

    // With no requests, no factory or no console, the method stops here and the result panel stays
    // empty.
    val executionResult = getExecutionResult(index) ?: return
    val console = executionResult.executionConsole ?: return
    // Registering under this instance ensures the console is disposed with the editor if no later
    // submission replaces it.
    Disposer.register(this, console)
    currentConsole = console
    // Reports the console as visible; the result panel's visibility is bound to these updates in
    // the constructor.
    HttpClientEndpointsTabStatePreserver.getInstance(project).fireConsoleVisibilityForCurrentRequestChanged(true)
    // Uses the first runner tab's content when it can be extracted, and falls back to the
    // console's own component otherwise.
    val component = getComponent(console) ?: executionResult.executionConsole.component
    runResultPanel.add(component.withBorder(), BorderLayout.CENTER)
    // The process is started only if nobody has done so yet, so start listeners are not notified
    // twice.
    if (!executionResult.processHandler.isStartNotified) {
      executionResult.processHandler.startNotify()
    }
  }

  private fun getExecutionResult(index: Int?): ExecutionResult? {
    val requests = HttpRequestPsiUtils.getRequestBlocks(psiFile)
    if (requests.isEmpty()) return null
    // Only the first factory of the run configuration type is used.
    val factory = HttpRequestRunConfigurationType.getInstance().configurationFactories.firstOrNull() ?: return null
    val configuration = HttpRequestRunConfiguration(project, factory, "Embedded http client")
    configuration.settings.apply {
      // The configuration gets a copy of the text rather than the file, so edits made after
      // submission do not affect this run.
      fileText = psiFile.text
      // Request details are shown unless the file holds exactly one request.
      isShowInformationAboutRequest = getRequests().size != 1
      if (index != null) {
        runType = HttpRequestRunType.SINGLE_REQUEST
        this.index = index
      }
    }
    val state = configuration.getState(DefaultRunExecutor.getRunExecutorInstance())
    // Assumes the state is a RunHttpRequestProfileState; any other state makes the cast throw.
    return (state as RunHttpRequestProfileState).execute()
  }

  // builds the console UI in a runner layout and takes the content of its first tab
  private fun getComponent(console: ExecutionConsole): JComponent? {
    if (console !is ExecutionConsoleEx) return null
    val runUi = RunnerLayoutUi.Factory.getInstance(project).create("Embedded http client", "Http Client", "Http client", console)
    console.buildUi(runUi)
    // Walks fixed child positions: first child panel, its second child as JBRunnerTabs, then the
    // first tab. Any mismatch yields null, which triggers the fallback in submitRequest.
    return ((runUi.component.components.getOrNull(0) as? JPanel)?.components?.getOrNull(1) as? JBRunnerTabs)?.tabs?.firstOrNull()?.component
  }

  private fun JComponent.withBorder(): JComponent {
    // Draws a one-pixel top line only, separating the output from the editor above it.
    border = JBUI.Borders.customLine(JBUI.CurrentTheme.ToolWindow.borderColor(), 1, 0, 0, 0)
    return this
  }

  private fun openFileInEditor() {
    // Creates a scratch file inside a write command, named after the sanitized project name plus
    // "-endpoints.http" and holding the current text; a null result aborts.
    val scratchFile = WriteCommandAction.writeCommandAction(project).withName(LangBundle.message("button.open.in.editor")).compute<VirtualFile?, RuntimeException> {
      ScratchRootType.getInstance().createScratchFile(project, FileUtil.sanitizeFileName(project.name) + "-endpoints.http", HttpRequestLanguage, psiFile.text)
    } ?: return
    // When a container exists it decides how the scratch file opens; otherwise the standard
    // open-file action is used.
    if (container != null) container.openFile(scratchFile)
    else OpenFileAction.openFile(scratchFile, project)
  }

  override fun dispose() {
    // Releases only the editor; the console and the message bus connection are disposed through
    // their registrations with this instance.
    EditorFactory.getInstance().releaseEditor(editor)
  }

  companion object {
    private val EMBEDDED_HTTP_CLIENT_KEY = Key.create<EmbeddedHttpClientEditor>("http.request.embedded.editor")

    @JvmStatic
    fun isInEmbeddedHttpClientEditor(psiElement: PsiElement): Boolean {
      // True only for elements whose containing file carries the tag set in the constructor.
      return psiElement.containingFile.getUserData(EMBEDDED_HTTP_CLIENT_KEY) != null
    }

    @JvmStatic
    fun getEmbeddedHttpClientEditor(editor: Editor): EmbeddedHttpClientEditor? {
      return editor.getUserData(EMBEDDED_HTTP_CLIENT_KEY)
    }

    @JvmStatic
    fun getEmbeddedHttpClientEditor(psiElement: PsiElement): EmbeddedHttpClientEditor? {
      return psiElement.containingFile.getUserData(EMBEDDED_HTTP_CLIENT_KEY)
    }
  }

  /**
   * Callbacks from the hosting view: isRequestValid feeds the submit button's enabled state, and
   * openFile receives the created scratch file.
   */
  interface EditorHolder {
    fun isRequestValid(request: HttpRequest): Boolean
    fun openFile(virtualFile: VirtualFile)
  }
}
