/*
 * Shows the result of one HTTP request run in a console view, and switches to a multi-response
 * console once iterations begin. The constructor builds the view, its printer and the reformat
 * toggle actions, can print the target request line, and ties its own disposal to the view. Each
 * run callback is forwarded to the iteration console if one exists; otherwise it acts on the
 * single view. In that case setResponse stores the response and file type, onResponseFileCreated
 * prints it, and setErrorResponse prints it and stops the test process. The selected file type is
 * state shared by printing and the reformat toggles, and dispose cancels the shared coroutine
 * scope.
 */
package com.intellij.httpClient.http.request.run.console.single

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.httpClientScope
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFileFilter
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole
import com.intellij.httpClient.http.request.run.console.HttpResponseFileFilter
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsoleSettings
import com.intellij.httpClient.http.request.run.console.presentations.DisappearOnClickButton
import com.intellij.httpClient.http.request.run.console.single.actions.HTTP_PREVIEW_FILE_DATA_KEY
import com.intellij.httpClient.http.request.run.console.single.actions.HtmlPreviewVirtualFile
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.httpClient.http.request.run.test.HttpMultiResponseConsole
import com.intellij.ide.highlighter.HtmlFileType
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.json.JsonFileType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import java.util.function.Predicate
import javax.swing.Icon

/**
 * The project, properties and processHandler are kept because convertToIterationConsole passes
 * them to the HttpMultiResponseConsole it creates; substitutor resolves the request URL.
 */
class HttpSingleResponseConsole(
  val project: Project,
  val properties: SMTRunnerConsoleProperties,
  val processHandler: HttpClientRequestProcessHandler,
  showTarget: Boolean,
  val request: HttpRequest,
  val substitutor: HttpRequestVariableRootSubstitutor
) : HttpResponseConsole {

  /**
   * A mutable holder, so printing and the reformat toggles always read the current choice; it
   * starts as plain text.
   */
  internal val selectedFileType = Ref<FileType>(PlainTextFileType.INSTANCE)
  /**
   * Null until setResponse runs; while null, the reformat actions stay disabled and
   * onResponseFileCreated does nothing.
   */
  internal var response: HttpResponsePresentation? = null
  /**
   * Matches only the instance currently held in selectedFileType, compared by identity, and is
   * passed to every response print call.
   */
  internal val isValidFileType = Predicate<FileType> { selectedFileType.get() === it }
  internal val scope = httpClientScope(project)
  /**
   * For example, a POST with the method shown gives "POST " plus the URL plus "\n\n", so a blank
   * line follows it in the console.
   */
  internal val targetRequestLine: String

  internal val console: HttpResponseConsoleView
  internal val printer: HttpClientSingleConsolePrinter
  /**
   * Stored only while there is no iteration console; it runs when printing in
   * onResponseFileCreated finishes.
   */
  private var onFinishPrinting: Runnable? = null
  /**
   * Once set it is never cleared, so from then on most callbacks go only to it.
   */
  private var iterationConsole: HttpMultiResponseConsole? = null

  val isIterationConsole: Boolean
    get() = iterationConsole != null

  init {
    // Inside init, iterationConsole is still null, so showRequestMethod reads the global console
    // setting.
    val targetRequestLinePrefix =
      if (showRequestMethod()) "${request.httpMethod} " else ""
    // Falls back to "<unknown>" when the full URL cannot be built from the request and
    // substitutor.
    val urlString = request.getFullUrl(substitutor)?.toUrlString() ?: "<unknown>"
    targetRequestLine = targetRequestLinePrefix +
                        HttpClientExampleServerManager.hideExampleServerAddress(urlString) +
                        "\n\n"

    // The delegate closure holds a reference to this console, so the view can call back into it.
    val delegate = HttpSingleResponseConsoleDelegateClosure(this, project)
    console =
        HttpResponseConsoleView(project, substitutor, request, processHandler, properties, delegate,
                                createReformatActions()).also {
          // Attaching the view to the process handler lets it receive that process's events and
          // output.
          it.attachToProcess(processHandler)
        }

    printer = HttpClientSingleConsolePrinter(console)
    if (showTarget) {
      // The show-request button is added only when the view has neither response-handler nor
      // pre-request console info; the target line below is printed in both cases.
      if (console.responseHandlerConsoleInfo == null && console.preRequestConsoleInfo == null) {
        printer.addBlockElementOnCurrentPosition(false) { editor ->
          val presentationFactory = PresentationFactory(editor)
          DisappearOnClickButton(
            presentationFactory,
            RestClientBundle.message("rest.client.show.request.button.text")
          ) { scope.launch(block = HttpSingleResponseConsoleClosure1x1x1(this@HttpSingleResponseConsole)) }
            .editorCustomElementRenderer
        }
      }
      printer.print(targetRequestLine, ConsoleViewContentType.SYSTEM_OUTPUT)
    }
    // Makes this console a child of the view, so disposing the view runs dispose here and cancels
    // the scope.
    Disposer.register(console, this)
  }

  /**
   * A second call returns at once. The multi console is created, and the view's iteration panel
   * set, on the EDT.
   */
  suspend fun convertToIterationConsole() {
    if (iterationConsole != null) return;
    val multiConsole = withContext(Dispatchers.EDT) {
      HttpMultiResponseConsole(project, properties, processHandler, scope).also {
        iterationConsole = it
        console.setIterationView(it.console.component)
      }
    }
    // Disposing this console also disposes the iteration console.
    Disposer.register(this, multiConsole)
  }

  /**
   * The order sets the toggle order: raw text first, then JSON, XML and HTML. Each toggle counts
   * as selected when its type is the one in selectedFileType.
   */
  private fun createReformatActions(): List<HttpResponseReformatAction> {
    val actions: MutableList<HttpResponseReformatAction> = ArrayList()

    actions.add(
      HttpResponseReformatAction(
        RestClientBundle.message("http.request.reformat.response.action.view.as.raw.text"),
        RestClientBundle.message("http.request.reformat.response.action.view.as.raw.description"),
        PlainTextFileType.INSTANCE
      )
    )

    actions.add(HttpResponseReformatAction(JsonFileType.INSTANCE))
    actions.add(HttpResponseReformatAction(XmlFileType.INSTANCE))
    actions.add(HttpResponseReformatAction(HtmlFileType.INSTANCE))
    return actions
  }

  /**
   * Run boundaries matter only to an iteration console; without one, this call and onRunStart are
   * ignored.
   */
  override fun onRunEnd(id: String, runBlock: SmartPsiElementPointer<HttpRunBlock>) {
    iterationConsole?.onRunEnd(id, runBlock)
  }

  override fun onRunStart(id: String, runBlock: SmartPsiElementPointer<HttpRunBlock>) {
    iterationConsole?.onRunStart(id, runBlock)
  }

  /**
   * Makes sure the history log file exists before adding the filters that link console output to
   * response files, error files and error fixes.
   */
  override fun lateInitialize() {
    HttpRequestHistoryManager.getInstance(project).ensureLogFileExists()
    console.addMessageFilter(HttpResponseFileFilter(project))
    console.addMessageFilter(HttpRequestErrorFileFilter.getInstance(project))
    console.addMessageFilter(HttpRequestErrorFixFilter())
    iterationConsole?.lateInitialize()
  }

  override fun setRequest(request: HttpRunRequestInfo) {
    iterationConsole?.setRequest(request)
  }

  override fun onRequestStart(
    id: String,
    size: Int,
    request: SmartPsiElementPointer<HttpRequest>
  ) {
    iterationConsole?.onRequestStart(id, size, request)
  }

  override fun onRequestEnd(id: String) {
    if (iterationConsole != null) {
      iterationConsole?.onRequestEnd(id)
    } else {
      // In single mode the input panel is hidden asynchronously on the scope, not on the calling
      // thread.
      scope.launch { console.hideInput() }
    }
  }

  override fun onRequestIgnored(id: String, message: String?) {
    iterationConsole?.onRequestIgnored(id, message)
  }

  override fun setOnFinishPrintingCallback(onFinishPrinting: Runnable?) {
    // With an iteration console, the callback goes to it and the field here is left as it was.
    if (iterationConsole != null) {
      iterationConsole?.setOnFinishPrintingCallback(onFinishPrinting)
      return
    }
    this.onFinishPrinting = onFinishPrinting
  }

  override fun setResponse(
    id: String,
    response: HttpResponsePresentation,
    fileType: FileType?
  ) {
    // Stored before the iteration check, so the reformat actions and onResponseFileCreated still
    // see the latest response in iteration mode.
    this.response = response
    if (iterationConsole != null) {
      iterationConsole?.setResponse(id, response, fileType)
      return
    }
    // A null fileType keeps the previous selection, not a reset to plain text.
    if (fileType != null) {
      selectedFileType.set(fileType)
    }
    // The bottom component is built on the EDT; if that closure returns null, no input panel is
    // shown.
    scope.launch {
      val bottomComponent = withContext(
        Dispatchers.EDT,
        HttpSingleResponseConsoleSetResponseBottomComponentClosure1x1(response, this@HttpSingleResponseConsole)
      )
      if (bottomComponent != null) {
        console.showInput(bottomComponent)
      }
    }
  }

  override fun setErrorResponse(
    id: String?,
    response: HttpResponsePresentation
  ) {
    if (iterationConsole != null) {
      iterationConsole?.setErrorResponse(id, response)
      return
    }
    // Goes through setResponse with plain text, using "" when id is null. It then prints at once,
    // with no response file and no folding model, and passes the finish callback straight through.
    setResponse(id ?: "", response, PlainTextFileType.INSTANCE)
    response.print(
      project, printer, null, selectedFileType.get(), isValidFileType, null, onFinishPrinting
    )
    // Stops the tests process handler, if the view has one, after the error is printed.
    console.testsProcessHandler?.destroyProcess()
  }

  override fun onResponseFileCreated(
    id: String,
    responseFile: HttpRequestResponseFileResult?
  ) {
    // This check comes before the iteration check, so an iteration console also gets nothing until
    // a response has been set.
    val response = response ?: return
    if (iterationConsole != null) {
      iterationConsole?.onResponseFileCreated(id, responseFile)
      return
    }

    // The finish callback is wrapped in a lambda, so it is read when printing ends and a null
    // callback is skipped.
    response.print(
      project, printer, responseFile, selectedFileType.get(), isValidFileType, HttpResponseFoldingModel(console)
    ) { onFinishPrinting?.run() }

    // A preview is stored only when the response allows it, the content for the selected type is
    // not empty, and the result is an ExactFile. For example, file name "r.html" becomes a virtual
    // file "preview.r.html" in the editor's user data.
    if (!response.previewCanBeOpened()) {
      return
    }
    val fileType = selectedFileType.get()
    val content = response.getStringToCopy(project, fileType)
    if (content.isNullOrEmpty()) {
      return
    }
    val fileName = (responseFile as? HttpRequestResponseFileResult.ExactFile)?.fileName
    if (fileName != null) {
      val file = HtmlPreviewVirtualFile("preview.$fileName", content)
      console.editor.putUserData(HTTP_PREVIEW_FILE_DATA_KEY, file)
    }
  }

  /**
   * The local copy lets the smart cast to non-null work on the mutable property.
   */
  override fun showRequestMethod(): Boolean {
    val iterationConsole = iterationConsole
    return if (iterationConsole != null) iterationConsole.showRequestMethod()
    else HttpSingleResponseConsoleSettings.getInstance().isMethodShown
  }

  override fun addToHistory(request: CommonClientRequest) {
    if (iterationConsole != null) {
      iterationConsole?.addToHistory(request)
    } else {
      console.requestTabHolder.init(request)
    }
  }

  override fun notifyAboutAuthorization(authFlowLogEntries: List<AuthFlowLogEntry>) {
    if (iterationConsole != null) {
      iterationConsole?.notifyAboutAuthorization(authFlowLogEntries)
      return
    }
    // In single mode the auth log tab is filled first; the note about the tab is then printed
    // whether or not the button is added.
    console.authLogTabHolder.init(authFlowLogEntries, null)
    if (console.responseHandlerConsoleInfo == null && console.preRequestConsoleInfo == null) {
      printer.addBlockElementOnCurrentPosition(false) { editor ->
        val presentationFactory = PresentationFactory(editor)
        DisappearOnClickButton(presentationFactory, RestClientBundle.message("http.client.show.auth.button")) {
          // A usage event is logged on each button click, before the closure is launched.
          HttpClientExecutionUsageCollector.AUTH_LOG_FROM_CONSOLE_OPENED_EVENT_ID.log(project)
          scope.launch(block = HttpSingleResponseConsoleNotifyAboutAuthorizationClosure1x1x1(this@HttpSingleResponseConsole))
        }.editorCustomElementRenderer
      }
    } else {
      // When handler console info exists there is no button, and the closure is launched straight
      // away.
      scope.launch(block = HttpSingleResponseConsoleNotifyAboutAuthorizationClosure2x1(this@HttpSingleResponseConsole))
    }
    printer.print(
      RestClientBundle.message("http.client.auth.message.in.tab") + "\n\n",
      ConsoleViewContentType.SYSTEM_OUTPUT
    )
  }

  override fun getCoroutineScope(): CoroutineScope = scope

  companion object {
    /**
     * Data keys under which the response and the selected file type can be published to actions.
     */
    val HTTP_RESPONSE_DATA_KEY: DataKey<HttpResponsePresentation> = DataKey.create("http.request.response.view.response.content")
    val HTTP_RESPONSE_SELECTED_FILE_TYPE: DataKey<FileType> = DataKey.create("http.request.response.view.selected.file.type")
    private val LOG: Logger = Logger.getInstance(HttpSingleResponseConsole::class.java)
  }

  override fun getConsole(): ConsoleView = console

  /**
   * If the iteration console has no printer, the single view's response-handler printer is used;
   * the two methods below follow the same fallback.
   */
  override fun getResponseHandlerPrinter(): HttpResponseOutputAdapter? {
    if (iterationConsole != null) {
      return iterationConsole?.responseHandlerPrinter ?: console.responseHandlerConsoleInfo?.printer
    }
    return console.responseHandlerConsoleInfo?.printer
  }

  override fun getPreRequestHandlerPrinter(): HttpResponseOutputAdapter? {
    if (iterationConsole != null) {
      return iterationConsole?.preRequestHandlerPrinter ?: console.preRequestConsoleInfo?.printer
    }
    return console.preRequestConsoleInfo?.printer
  }

  override fun getResponseHandlerTestPrinter(): HttpResponseOutputAdapter? {
    if (iterationConsole != null) {
      return iterationConsole?.responseHandlerTestPrinter ?: console.responseHandlerTestConsoleInfo?.printer
    }
    return console.responseHandlerTestConsoleInfo?.printer
  }

  override fun dispose() {
    // Cancelling the scope stops coroutines launched by this console, such as input panel updates
    // and button closures.
    scope.cancel()
  }

  /**
   * The base toggle for the response body format. Its update runs on the EDT and its state comes
   * from the shared selectedFileType.
   */
  abstract inner class HttpResponseReformatBaseAction(
    @Nls(capitalization = Nls.Capitalization.Sentence) text: String?,
    @Nls(capitalization = Nls.Capitalization.Sentence) description: String?, icon: Icon?
  ) : ToggleAction(
    text, description, icon
  ),
    DumbAware {
    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.EDT
    }

    override fun update(e: AnActionEvent) {
      super.update(e)
      // Enabled only when a response is present and it reports that it can be reformatted.
      e.presentation.isEnabled = response?.canBeReformatted() == true
    }

    abstract fun getFileType(): FileType?

    override fun isSelected(e: AnActionEvent): Boolean {
      return selectedFileType.get() === getFileType()
    }

    /**
     * Only turning a toggle on has an effect, and only for a type other than the current one.
     * Turning one off, or picking the current type again, changes nothing.
     */
    override fun setSelected(e: AnActionEvent, state: Boolean) {
      if (state && response != null) {
        val fileType = getFileType()
        if (fileType != null && selectedFileType.get() !== fileType) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Reformat response body as " + fileType.getName())
          }
          selectedFileType.set(fileType)
          val document: Document = console.editor.document
          // The listener is added before console.clear(), so it is already attached when the
          // view's document changes.
          document.addDocumentListener(
            HttpSingleResponseConsoleHttpResponseReformatBaseActionSetSelectedClosure(
              document, this@HttpSingleResponseConsole, fileType
            )
          )
          console.clear()
        }
      }
    }
  }

  /**
   * A toggle bound to one fixed file type, using that type's icon.
   */
  private inner class HttpResponseReformatAction(
    @Nls(capitalization = Nls.Capitalization.Sentence) text: String,
    @Nls(capitalization = Nls.Capitalization.Sentence) description: String,
    private val fileType: FileType
  ) : HttpResponseReformatBaseAction(text, description, fileType.icon) {
    /**
     * Builds the label from the type's name and a description from a message template with that
     * name.
     */
    constructor(fileType: FileType) : this(
      fileType.name,
      RestClientBundle.message("http.request.reformat.response.action.view.as.description", fileType.name),
      fileType
    )

    override fun getFileType(): FileType {
      return fileType
    }
  }
}
