/*
 * Wraps a response console in a splitter whose top half is the console and whose bottom half can
 * later hold an input component, and adds run tabs for the request, the auth log, the pre-request
 * script, the response handler script and its tests. The constructor creates the pre-request
 * console only when the request has a pre-request handler, and the handler and test consoles only
 * when the process handler has a post-processor. `buildUi` must run before any method that touches
 * `ui`, since that is where it is set. The request and auth tabs can also be added later by
 * suspend methods that switch to the EDT, and flags keep those methods from adding a tab twice.
 * Child consoles, tab holders and the bottom component are registered with `Disposer` under this
 * view, so they are disposed with it.
 */
package com.intellij.httpClient.http.request.run.console.single

import com.intellij.CommonBundle
import com.intellij.execution.ExecutionException
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.console.HttpResponseConsoleBottomComponent
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter
import com.intellij.httpClient.http.request.run.console.HttpSingleRequestConsoleRequestTabHolder
import com.intellij.httpClient.http.request.run.console.single.actions.MyEditorToggleShowLineNumbers
import com.intellij.httpClient.http.request.run.console.single.actions.MyFoldHeadersToggle
import com.intellij.httpClient.http.request.run.console.single.actions.MyScrollToTopAction
import com.intellij.httpClient.http.request.run.console.single.actions.MyShowRequestMethodToggle
import com.intellij.httpClient.http.request.run.console.single.actions.ViewSettingsActionGroup
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actions.ScrollToTheEndToolbarAction
import com.intellij.openapi.editor.actions.ToggleUseSoftWrapsToolbarAction
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Disposer
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.JBSplitter
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.toArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import javax.swing.JComponent

private val logger = logger<HttpResponseConsoleView>()

class HttpResponseConsoleView(
  private val project: Project,
  substitutor: HttpRequestVariableRootSubstitutor,
  private val request: HttpRequest,
  processHandler: HttpClientRequestProcessHandler,
  private val properties: SMTRunnerConsoleProperties,
  private val delegate: ConsoleViewImpl,
  private val reformatActions: List<HttpSingleResponseConsole.HttpResponseReformatBaseAction>,
) : ConsoleViewWrapperBase(delegate) {

  // Registered as a disposable child in `init`; its component becomes the `HTTP_REQUEST_TAB`
  // content.
  internal val requestTabHolder: HttpSingleRequestConsoleRequestTabHolder = HttpSingleRequestConsoleRequestTabHolder(project, substitutor)
  internal val authLogTabHolder: HttpSingleRequestConsoleAuthLogTabHolder = HttpSingleRequestConsoleAuthLogTabHolder(project)
  // Set only when the request has a pre-request handler; `buildUi` reads it to decide on both the
  // pre-request tab and the request tab.
  internal var preRequestConsoleInfo: HttpViewConsoleInfo? = null
    private set

  // Assigned before the test console is created, so an `ExecutionException` from
  // `createAndAttachConsole` leaves this set while `responseHandlerTestConsoleInfo` stays null.
  internal var responseHandlerConsoleInfo: HttpViewConsoleInfo? = null
    private set
  internal var responseHandlerTestConsoleInfo: HttpViewConsoleInfo? = null
    private set

  // Null when the process handler has no post-processor, in which case `initTestConsole` creates
  // nothing. It is declared above `init`, so it is already set when `init` calls
  // `initTestConsole`.
  internal val testsProcessHandler: ProcessHandler? = processHandler.postProcessorHandler

  private val splitter: JBSplitter
  private var bottomComponent: HttpResponseConsoleBottomComponent? = null
  // Assigned only in `buildUi`; `setIterationView`, `addAuthLogTab` and the create-and-open
  // methods fail with an uninitialized-property error if called earlier.
  private lateinit var ui: RunnerLayoutUi

  // Set by `addRequestTab` and `addAuthLogTab` themselves; the create-and-open methods check them
  // so each tab is added at most once through those paths.
  private var isRequestTabInitialized = false
  private var isAuthTabInitialized = false

  val editor: Editor

  init {
    // Strips every ancestor listener from the delegate before its component is placed inside the
    // splitter.
    delegate.ancestorListeners.forEach { delegate.removeAncestorListener(it) }

    splitter = MySplitter()
    splitter.setFirstComponent(delegate.component)

    Disposer.register(this, requestTabHolder)
    Disposer.register(this, authLogTabHolder)

    initPreRequest()
    initTestConsole()

    // Asserts the delegate already has an editor; a delegate whose editor is still null makes
    // construction throw.
    editor = delegate.editor!!
  }

  // Removes every existing tab, including those added in `buildUi`, so the iteration view becomes
  // the only content, then selects and focuses it.
  fun setIterationView(component: JComponent) {
    for (content in ui.contents) {
      ui.removeContent(content, true)
    }
    val title = RestClientBundle.message("rest.client.request.iteration.tab.name")
    addTab("HTTP_ITERATION_TAB", component, title)

    ui.selectAndFocus(ui.findContent("HTTP_ITERATION_TAB"), true, true)
  }

  private fun initPreRequest() {
    if (request.getPreRequestHandler() == null) return
    val preRequestConsole = ConsoleViewImpl(project, true)
    val preRequestPrinter = HttpResponseOutputAdapter.create(preRequestConsole)
    preRequestConsoleInfo = HttpViewConsoleInfo(preRequestConsole, preRequestPrinter)
    Disposer.register(this, preRequestConsole)
  }

  private fun initTestConsole() {
    // verify if tests have been launched
    if (testsProcessHandler == null) return

    // Any failure while creating the consoles is logged and swallowed, so the view is still built
    // with whatever was set before the failure.
    try {
      val responseHandlerConsole = ConsoleViewImpl(project, true)
      val message = RestClientBundle.message("rest.client.request.response.handler.console")
      responseHandlerConsole.print(message, ConsoleViewContentType.SYSTEM_OUTPUT)
      val responseHandlerPrinter = HttpResponseOutputAdapter.create(responseHandlerConsole)
      Disposer.register(this, responseHandlerConsole)
      responseHandlerConsoleInfo = HttpViewConsoleInfo(responseHandlerConsole, responseHandlerPrinter)

      // test results console attached to the tests process
      val properties: SMTRunnerConsoleProperties = object : SMTRunnerConsoleProperties(project,
                                                                                       this@HttpResponseConsoleView.properties.configuration,
                                                                                       this@HttpResponseConsoleView.properties.testFrameworkName,
                                                                                       this@HttpResponseConsoleView.properties.executor) {}
      val responseHandlerTestConsole = SMTestRunnerConnectionUtil.createAndAttachConsole(properties.testFrameworkName, testsProcessHandler, properties)
      // This printer writes through `testsProcessHandler` instead of to the test console directly.
      val responseHandlerTestPrinter = HttpResponseOutputAdapter.createTest(testsProcessHandler, null)
      Disposer.register(this, responseHandlerTestConsole)
      responseHandlerTestConsoleInfo = HttpViewConsoleInfo(responseHandlerTestConsole, responseHandlerTestPrinter)
    }
    catch (e: ExecutionException) {
      logger.error(e)
    }
  }

  // Hosts get the splitter, so the bottom input component shows below the console.
  override fun getComponent(): JComponent = splitter

  override fun buildUi(ui: RunnerLayoutUi) {
    super.buildUi(ui)
    this.ui = ui

    // The request tab is added up front only when a script console exists; otherwise it appears on
    // demand through `createAndOpenRequestTab`. Tabs are added in the order request, pre-request,
    // response handler, tests.
    if (preRequestConsoleInfo != null || responseHandlerConsoleInfo != null) {
      addRequestTab()
    }

    preRequestConsoleInfo?.let {
      val title = RestClientBundle.message("rest.client.request.pre.request.handler.tab.name")
      addTab("HTTP_PRE_REQUEST_HANDLER_SCRIPT", it.view.component, title)
    }

    responseHandlerConsoleInfo?.let {
      val title = RestClientBundle.message("rest.client.request.response.handler.tab.name")
      addTab("HTTP_RESPONSE_HANDLER_SCRIPT", it.view.component, title)
    }

    responseHandlerTestConsoleInfo?.let {
      val title = RestClientBundle.message("rest.client.request.test.tab.name")
      addTab("HTTP_RESPONSE_HANDLER_TESTS", it.view.component, title)
    }
  }

  private fun addTab(contentId: String, component: JComponent, @Nls title: String) {
    // The content id is what `findContent` uses later to select the tab.
    val tabContent = ui.createContent(contentId, component, title, null, null)
    tabContent.isCloseable = false
    // Clears any layout state stored for this content when the UI is a `RunnerLayoutUiImpl`.
    if (ui is RunnerLayoutUiImpl) (ui as RunnerLayoutUiImpl).layout.clearStateFor(tabContent)
    ui.addContent(tabContent)
  }

  private fun addRequestTab() {
    isRequestTabInitialized = true
    addTab("HTTP_REQUEST_TAB", requestTabHolder.component, RestClientBundle.message("rest.client.request.tab.name"))
  }

  @RequiresEdt
  fun addAuthLogTab() {
    isAuthTabInitialized = true
    addTab("HTTP_AUTH_TAB", authLogTabHolder.component, RestClientBundle.message("http.client.auth.log.tab.title"))
  }

  // Builds a new toolbar instead of extending the inherited one. From the inherited actions only
  // soft wraps and scroll-to-end are kept. The result is the view settings group, soft wraps if
  // found, scroll to top, scroll to end if found, copy response body, then preview.
  override fun createConsoleActions(): Array<AnAction> {
    val actions = super.createConsoleActions()
    val oldActions = actions.toList()
    val newActions = ArrayList<AnAction>(oldActions.size)

    val actionManager = ActionManager.getInstance()

    val reformatActionsGroup = ViewSettingsActionGroup()
    reformatActionsGroup.add(MyEditorToggleShowLineNumbers())
    reformatActionsGroup.add(MyShowRequestMethodToggle())
    reformatActionsGroup.add(MyFoldHeadersToggle())
    reformatActionsGroup.add(actionManager.getAction("HTTPClient.Preview.InlinePdf"))
    reformatActionsGroup.add(Separator(RestClientBundle.messagePointer("http.request.reformat.response.action.group.title")))
    reformatActionsGroup.addAll(reformatActions)
    reformatActionsGroup.addSeparator()
    newActions.add(reformatActionsGroup)

    var scrollToEndAction: AnAction? = null
    var softWrapsToolbarAction: AnAction? = null

    // If the inherited actions hold more than one action of either type, the last one found is
    // used.
    for (oldAction in oldActions) {
      // scroll to end
      if (oldAction is ScrollToTheEndToolbarAction) {
        scrollToEndAction = oldAction
      }
      else if (oldAction is ToggleUseSoftWrapsToolbarAction) {
        softWrapsToolbarAction = oldAction
      }
    }

    softWrapsToolbarAction?.let { newActions.add(it) }
    newActions.add(MyScrollToTopAction())
    scrollToEndAction?.let { newActions.add(it) }
    newActions.add(actionManager.getAction("HTTPClient.CopyResponseBody"))
    newActions.add(actionManager.getAction("HTTPClient.Preview"))
    return newActions.toArray(AnAction.EMPTY_ARRAY)
  }

  // Writes out text the delegate console is still holding back.
  fun flush(): Unit = delegate.flushDeferredText()

  suspend fun showInput(bottomComponent: HttpResponseConsoleBottomComponent) {
    // Registered before switching threads, so the component is disposed with this view even if
    // `hideInput` never runs. A second call replaces the field, but the earlier component stays
    // registered.
    Disposer.register(this, bottomComponent)
    this.bottomComponent = bottomComponent
    withContext(Dispatchers.EDT) {
      splitter.secondComponent = bottomComponent.component
      // Marks the splitter layout invalid after swapping in the bottom component.
      splitter.invalidate()
    }
  }

  fun notifyAboutTruncatedResponse() {
    val label = EditorNotificationPanel(EditorNotificationPanel.Status.Info)
    label.text = RestClientBundle.message("rest.client.request.response.truncated.label")
    // The link opens the Settings dialog at the page named by the console title.
    label.createActionLabel(RestClientBundle.message("rest.client.request.change.console.settings.label")) {
      val altDialogTitle = CommonBundle.message("title.console")
      val configurable = ShowSettingsUtil.getInstance()
      configurable.showSettingsDialog(project, altDialogTitle)
    }
    delegate.addNotificationComponent(label)
  }

  suspend fun hideInput() {
    // Does nothing if no input component is shown.
    val input = bottomComponent ?: return

    // Cleared before the thread switch, so a repeated call returns early at the line above.
    bottomComponent = null
    withContext(Dispatchers.EDT) {
      splitter.secondComponent = null
      // Disposed right away on the EDT rather than waiting for this view to be disposed.
      Disposer.dispose(input)
    }
  }

  suspend fun createAndOpenRequestTab() {
    // The flag is read before moving to the EDT; `addRequestTab` sets it there.
    if (isRequestTabInitialized) return
    withContext(Dispatchers.EDT) {
      addRequestTab()
      // Selects the tab by the id that `addRequestTab` passed to `addTab`.
      ui.selectAndFocus(ui.findContent("HTTP_REQUEST_TAB"), true, true)
    }
  }

  suspend fun createAndOpenAuthLogTab() {
    // Same pattern as `createAndOpenRequestTab`, using the auth flag and the `HTTP_AUTH_TAB` id.
    if (isAuthTabInitialized) return
    withContext(Dispatchers.EDT) {
      addAuthLogTab()
      ui.selectAndFocus(ui.findContent("HTTP_AUTH_TAB"), true, true)
    }
  }
}
