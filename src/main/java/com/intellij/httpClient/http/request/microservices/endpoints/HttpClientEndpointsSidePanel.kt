/*
 * Shows an editable HTTP request editor next to the endpoints list and fills it with requests
 * built from the selected endpoints' URL targets. It marks variables, placeholders, hosts and
 * methods with live-template highlights that the user can substitute by clicking, pressing Enter
 * or opening the text as a file. update reads the URL targets, decides between a cached tab text
 * and fresh generation, then continues on the EDT with the requests and that choice. Every
 * highlight lives in rangeHighlighters and keeps its substitution action under ACTION_KEY, which
 * all editor listeners read. Once generation completes, edits are rescanned after each document
 * commit, gated by isHighlightersInitialized, isGenerating and hasTasksForCommittedDocument.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.isDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.microservices.endpoints.EndpointsElementItem
import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.startOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.codeInsight.highlighting.HighlightManager
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.httpClient.actions.generation.ChoosingResult
import com.intellij.httpClient.actions.generation.DefaultHttpRequestGenerationStrategy
import com.intellij.httpClient.actions.generation.GivenEditorGenerationStrategy
import com.intellij.httpClient.actions.generation.HttpGenerationUsageCollector
import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.MethodSubstitutionStrategy
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.ide.IdeEventQueue
import com.intellij.microservices.endpoints.EndpointsSidePanel
import com.intellij.microservices.endpoints.EndpointsSidePanelProvider
import com.intellij.microservices.utils.MicroservicesUsageCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.parentOfType
import com.intellij.psi.util.endOffset
import com.intellij.ui.LightweightHint
import com.intellij.ui.components.JBPanelWithEmptyText
import java.awt.BorderLayout
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.util.ArrayDeque
import java.util.Queue
import kotlin.coroutines.coroutineContext
import kotlin.sequences.sequence
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Walks every HTTP request PSI element in the file and yields the text ranges to highlight. These
 * are named variables, dynamic variables only when they are placeholders, and variable references
 * found by scanning message body text. The sequence is lazy, so nothing is traversed until a
 * caller consumes it.
 */
internal fun findAllVariablesRanges(file: PsiFile): Sequence<TextRange> {
  val traverser = SyntaxTraverser.psiTraverser(file).filter(HttpRequestCompositeElement::class.java)

  return traverser.asSequence().flatMap { requestCompositeElement ->
    when (requestCompositeElement) {
      is HttpVariable -> {
        // A variable whose name is null or blank contributes no range.
        if (requestCompositeElement.getName().isNullOrBlank()) return@flatMap emptySequence<TextRange>()

        sequenceOf(requestCompositeElement.textRange)
      }

      is HttpDynamicVariable -> {
        // Dynamic variables are highlighted only when they are placeholders; any other dynamic
        // variable yields nothing.
        if (HttpRequestPlaceholderUtil.isPlaceholder(requestCompositeElement.name)) {
          sequenceOf(requestCompositeElement.textRange)
        }
        else emptySequence()
      }

      is HttpMessageBody -> {
        // Body ranges come back relative to the body text. Each is paired with its name so it can
        // be filtered, then shifted into file offsets; e.g. a range 5..12 in a body starting at
        // offset 100 becomes 105..112.
        val text = requestCompositeElement.text
        HttpRequestPsiUtils.collectVariablesRangesInMessageBody(text)
          .asSequence()
          .map { it to HttpRequestPsiUtils.getVariableNameRange(text, it).substring(text) }
          // keep placeholders and non-blank names that are not dynamic variables
          .filter { (_, name) ->
            HttpRequestPlaceholderUtil.isPlaceholder(name) || (!name.isDynamicVariable && !name.isBlank())
          }
          .map { it.first.shiftRight(requestCompositeElement.startOffset) }
      }

      else -> emptySequence()
    }
  }
}

/**
 * Keeps only valid endpoint element items, skips items with no URL target infos, flattens the rest
 * and keeps targets whose schemes are available by default. Callers must hold the read lock, as
 * update does through readAction.
 */
@RequiresReadLock
internal fun getSelectedHttpUrlTargetInfo(items: List<EndpointsListItem>): Sequence<UrlTargetInfo> = items.asSequence()
  .filterIsInstance<EndpointsElementItem>()
  .filter { it.isValid }
  .mapNotNull { it.urlTargetInfos }
  .flatten()
  .filter { RequestUrlContextInfo.hasAvailableSchemesByDefault(it.schemes) }

/**
 * Provider creates a new panel per call. The embedded editor is built lazily on the first
 * showEditor, so members that touch myHttpClientEditor without checking isInitialized assume that
 * has already happened.
 */
internal class HttpClientEndpointsSidePanel(private val project: Project) : EndpointsSidePanel, Disposable, EmbeddedHttpClientEditor.EditorHolder {
  override val component: JBPanelWithEmptyText = JBPanelWithEmptyText(BorderLayout())
    .withEmptyText(RestClientBundle.message("http.request.endpoints.tab.empty.panel.label"))
  override val title: @NlsContexts.TabTitle String get() = RestClientBundle.message("group.HTTPClientGroup.text")
  /**
   * Every highlight this panel adds goes into this model through addOccurrenceHighlight. The one
   * just added is read back through lastAddedElement so its action can be attached.
   */
  private val rangeHighlighters: RangeHighlightersModel = RangeHighlightersModel(project)

  private lateinit var myHttpClientEditor: EmbeddedHttpClientEditor

  /**
   * Substitutions queued by a mouse-driven caret move and taken one per mouse release, so a click
   * moves the caret first and acts only when the button is up.
   */
  private val events: Queue<RangeHighlighterEvent> = ArrayDeque()

  /**
   * Set by processAllRequests at the end of generation. Before that, document edits only prune
   * invalid highlighters and never trigger a rescan.
   */
  private var isHighlightersInitialized = false
  /**
   * True while an addHighlightersIfNeeded call is waiting for the next commit, so a burst of edits
   * schedules only one rescan.
   */
  private var hasTasksForCommittedDocument = false
  /**
   * True during addRequests so text written by generation does not schedule a rescan.
   */
  private var isGenerating = false

  /**
   * Passed to the embedded editor and cancelled in dispose.
   */
  private val panelBoundCoroutineScope: CoroutineScope = HttpClientCoroutinesService.scope(project)
  private val coroutinesService: HttpClientCoroutinesService = HttpClientCoroutinesService.getInstance(project)

  /**
   * Evaluated on the default dispatcher rather than the caller's thread.
   */
  override suspend fun isAvailable(selectedItems: List<EndpointsListItem>): Boolean =
    withContext(Dispatchers.Default, HttpClientEndpointsSidePanelIsAvailableClosure2(selectedItems))

  /**
   * Logs activation only if the editor exists and is on screen; before the first showEditor
   * nothing is logged.
   */
  override fun selected(selectedItems: List<EndpointsListItem>) {
    if (::myHttpClientEditor.isInitialized && myHttpClientEditor.editor.component.isShowing) {
      MicroservicesUsageCollector.ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT.log(project)
    }
  }

  /**
   * The caller's context is merged in, so cancelling the caller cancels this work. URL targets are
   * read under a read action and generation requests under a smart read action, which waits for
   * indexing to finish. The preserver learns of the new selection before the caching decision, and
   * only the last step switches to the EDT.
   */
  override suspend fun update(selectedItems: List<EndpointsListItem>) {
    withContext(Dispatchers.httpClientTasks + coroutineContext) {
      val urlTargetInfos = readAction { getSelectedHttpUrlTargetInfo(selectedItems).toList() }
      val (generationRequests, _) = smartReadAction(project) { project.getGenerationRequestsFromUrlTargetInfos(urlTargetInfos) }
      HttpClientEndpointsTabStatePreserver.getInstanceAsync(project).fireCurrentGenerationRequestChanged(generationRequests)
      val tabCachingStrategy = determineCachingStrategy(generationRequests)
      withContext(Dispatchers.EDT, HttpClientEndpointsSidePanelUpdateClosure2x2(this@HttpClientEndpointsSidePanel, generationRequests, tabCachingStrategy))
    }
  }

  /**
   * Creates the editor on the first call. Later calls add the same component to the CENTER slot
   * again.
   */
  internal fun showEditor() {
    if (!::myHttpClientEditor.isInitialized) initHttpClient()
    component.add(myHttpClientEditor, BorderLayout.CENTER)
  }

  /**
   * Suspends until keyboard focus settles, then returns a result with both flags false if the
   * highlighter was invalidated meanwhile. The action is built from the highlighter before it is
   * unregistered and its highlight removed, so the segment is no longer tracked while the action
   * runs.
   */
  internal suspend fun runSubstitution(rangeHighlighter: RangeHighlighter, substituteVariableAction: SubstituteVariableAction): ChoosingResult {
    // wait until the focus settles down before touching the editor
    suspendCancellableCoroutine<Unit> { continuation ->
      FocusManagerImpl.getInstance().doWhenFocusSettlesDown(HttpClientEndpointsSidePanelRunSubstitutionClosure2x1(continuation))
    }

    if (!rangeHighlighter.isValid) {
      return ChoosingResult(false, false)
    }

    val action = substituteVariableAction.createActionOnSegment(rangeHighlighter)

    rangeHighlighters.remove(rangeHighlighter)

    val instance = HighlightManager.getInstance(project)
    instance.removeSegmentHighlighter(myHttpClientEditor.editor, rangeHighlighter)

    // The result records whether the template finished and whether completion was cancelled, as
    // logSubstitution reports. Validity is rechecked afterwards because the substitution may have
    // changed the request text.
    val result = action.invoke(myHttpClientEditor)
    myHttpClientEditor.checkRequestsValid()

    return result
  }

  /**
   * Used by the Enter handler. It returns true, which stops Enter, when a highlighter with an
   * action covers the caret, and runs the substitution later on the EDT. The start offset is
   * captured first because the highlighter is removed during substitution; on template success the
   * caret moves on from that offset.
   */
  internal fun runActionForRangeHighlighterUnderCaret(caretOffset: Int): Boolean {
    val rangeHighlighter = rangeHighlighters.findRangeHighlighter(caretOffset) ?: return false

    val action = rangeHighlighter.getUserData(ACTION_KEY) ?: return false
    val rangeOffset = rangeHighlighter.startOffset
    coroutinesService.scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()).launch {
      val result = runSubstitution(rangeHighlighter, action)
      logSubstitution(result, HttpGenerationUsageCollector.InvokedBy.ENTER)
      if (!result.templateSuccessful) return@launch
      navigateToNextHighlighter(rangeOffset)
    }

    return true
  }

  /**
   * Falls back to the first highlighter when getNextRangeHighlighter finds none. With no
   * highlighters left, the caret stays where it is.
   */
  internal fun navigateToNextHighlighter(rangeOffset: Int) {
    val next = rangeHighlighters.getNextRangeHighlighter(rangeOffset)
               ?: rangeHighlighters.firstOrNull()
               ?: return
    myHttpClientEditor.editor.caretModel.moveToOffset(next.startOffset)
  }

  /**
   * Deferred with invokeLater so the hint is built on the EDT after the current event. It is
   * placed above the given visual position in the embedded editor.
   */
  private fun showHintAtOffset(message: @NlsContexts.HintText String, position: VisualPosition) {
    invokeLater {
      val informationLabel = HintUtil.createInformationLabel(message)
      val lightweightHint = LightweightHint(informationLabel)
      val point = HintManagerImpl.getHintPosition(lightweightHint, myHttpClientEditor.editor, position, HintManager.ABOVE)
      val impl = HintManager.getInstance() as HintManagerImpl
      impl.showEditorHint(lightweightHint, myHttpClientEditor.editor, point, 42, 0, false, HintManager.ABOVE)
    }
  }

  /**
   * Only queues the action for the next mouse release. A caret move made while text is selected
   * queues nothing, and neither does an offset without a highlighter or a highlighter without an
   * action.
   */
  private fun scheduleVariableSubstitute(event: CaretEvent) {
    val offset = myHttpClientEditor.editor.logicalPositionToOffset(event.newPosition)

    if (myHttpClientEditor.editor.selectionModel.hasSelection()) return

    val highlighter = rangeHighlighters.findRangeHighlighter(offset) ?: return

    val action = highlighter.getUserData(ACTION_KEY) ?: return
    events.offer(RangeHighlighterEvent(highlighter, action))
  }

  internal fun hasRangeHighlighterInOffset(offset: Int): Boolean = rangeHighlighters.hasRangeHighlighterInOffset(offset)

  /**
   * isGenerating brackets the whole generation so the document listener skips rescans for
   * generated text.
   */
  internal suspend fun addRequests(
    generationRequests: List<HttpRequestUrlsGenerationRequest>,
    cachingStrategy: HttpClientTabStateCachingStrategy,
  ) {
    isGenerating = true
    doAddRequests(generationRequests, cachingStrategy)
    isGenerating = false
  }

  private suspend fun doAddRequests(
    generationRequests: List<HttpRequestUrlsGenerationRequest>,
    cachingStrategy: HttpClientTabStateCachingStrategy,
  ) {
    // ReuseCached restores the saved console visibility and text, then returns without generating,
    // so this method adds no highlighters for cached text. GenerateNew hides the console and
    // clears the editor before generating.
    when (cachingStrategy) {
      is HttpClientTabStateCachingStrategy.ReuseCached -> {
        HttpClientEndpointsTabStatePreserver.getInstance(project).fireConsoleVisibilityForCurrentRequestChanged(cachingStrategy.tabState.isConsoleVisible)
        replaceDocumentTextWith(cachingStrategy.tabState.cachedRequestText ?: "")
        return
      }
      is HttpClientTabStateCachingStrategy.GenerateNew -> {
        HttpClientEndpointsTabStatePreserver.getInstance(project).fireConsoleVisibilityForCurrentRequestChanged(false)
        replaceDocumentTextWith("")
      }
    }
    val manager = HttpRequestGenerationManager(project)

    val strategy = InTabGenerationStrategy()
    manager.generateRequestInHttpEditor(generationRequests, strategy)
  }

  /**
   * Reuse is possible only for exactly one generation request with exactly one URL and a non-blank
   * cached text. For example, two selected endpoints, or one endpoint with two URLs, always
   * generate fresh.
   */
  private suspend fun determineCachingStrategy(
    generationRequests: List<HttpRequestUrlsGenerationRequest>,
  ): HttpClientTabStateCachingStrategy {
    val singleRequest = generationRequests.singleOrNull()
      ?: return HttpClientTabStateCachingStrategy.GenerateNew

    if (singleRequest.urls.size != 1) return HttpClientTabStateCachingStrategy.GenerateNew

    return HttpClientEndpointsTabStatePreserver.getInstanceAsync(project)
      .getCachedHttpTabState(singleRequest)
      ?.takeIf { !it.cachedRequestText.isNullOrBlank() }
      ?.let { HttpClientTabStateCachingStrategy.ReuseCached(it) }
      ?: HttpClientTabStateCachingStrategy.GenerateNew
  }

  /**
   * Commits inside the same write action so the PSI matches the new text as soon as this returns.
   */
  internal suspend fun replaceDocumentTextWith(value: String) = writeAction {
    myHttpClientEditor.document.setText(value)
    PsiDocumentManager.getInstance(project).commitDocument(myHttpClientEditor.document)
  }

  /**
   * Builds the editor and attaches caret, mouse, mouse-motion, document and focus listeners, all
   * driven by rangeHighlighters and ACTION_KEY. The editor is registered as a child disposable of
   * the panel, so it is disposed together with it.
   */
  private fun initHttpClient() {
    myHttpClientEditor = EmbeddedHttpClientEditor(project, panelBoundCoroutineScope, this).also { myHttpClientEditor ->
      myHttpClientEditor.editor.caretModel.addCaretListener(object : CaretListener {
        override fun caretPositionChanged(event: CaretEvent) {
          // The real AWT event separates caret moves. Mouse-driven moves queue a substitution,
          // while keyboard-driven moves only show the Enter hint of the highlighter reached.
          val trueCurrentEvent = IdeEventQueue.getInstance().trueCurrentEvent
          if (trueCurrentEvent is MouseEvent) {
            scheduleVariableSubstitute(event)
          }
          val editor = myHttpClientEditor.editor
          if (trueCurrentEvent is KeyEvent) {
            val rangeHighlighter = rangeHighlighters.findRangeHighlighter(editor.logicalPositionToOffset(event.newPosition))
            val actionText = rangeHighlighter?.getUserData(ACTION_KEY)?.enterHintText
            if (actionText != null) {
              val position = editor.logicalToVisualPosition(event.newPosition)
              showHintAtOffset(actionText, position)
            }
          }
        }
      })
      myHttpClientEditor.editor.addEditorMouseListener(object : EditorMouseListener {
        override fun mouseReleased(event: EditorMouseEvent) {
          // Each release takes at most one queued event, and a release with nothing queued is
          // ignored. The highlighter's start offset is read before the coroutine is launched.
          val polledEvent = events.poll() ?: return
          val offset = polledEvent.rangeHighlighter.startOffset

          coroutinesService.scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement())
            .launch(block = HttpClientEndpointsSidePanelInitHttpClientMouseReleasedClosure2x1(this@HttpClientEndpointsSidePanel, polledEvent, offset))
        }
      })
      myHttpClientEditor.editor.addEditorMouseMotionListener(object : EditorMouseMotionListener {
        override fun mouseMoved(event: EditorMouseEvent) {
          // No hover hints while a live template is active in the editor or while text is
          // selected.
          val instance = TemplateManager.getInstance(project)
          if (instance.getActiveTemplate(myHttpClientEditor.editor) != null) return

          if (myHttpClientEditor.editor.selectionModel.hasSelection()) return

          val rangeHighlighter = rangeHighlighters.findRangeHighlighter(event.offset)
          val actionText = rangeHighlighter?.getUserData(ACTION_KEY)?.clickHintText
          if (actionText != null) {
            showHintAtOffset(actionText, event.visualPosition)
          }
        }
      })
      myHttpClientEditor.document.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          // Invalid highlighters are pruned on every change, even before generation has finished.
          rangeHighlighters.removeInvalid(myHttpClientEditor.editor)
          if (isHighlightersInitialized) {
            myHttpClientEditor.checkRequestsValid()
            if (isGenerating) return
            // Only the first change in a commit cycle schedules a rescan. addHighlightersIfNeeded
            // clears the flag when it runs, so the next edit can schedule again.
            if (!hasTasksForCommittedDocument) {
              hasTasksForCommittedDocument = true
              PsiDocumentManager.getInstance(project)
                .performForCommittedDocument(myHttpClientEditor.document) { addHighlightersIfNeeded() }
            }
          }
          // Text and modification stamp are reported on every change, including text written by
          // generation or restored from cache.
          HttpClientEndpointsTabStatePreserver.getInstance(project)
            .fireTextForCurrentRequestChanged(myHttpClientEditor.document.text, myHttpClientEditor.document.modificationStamp)
        }
      })

      myHttpClientEditor.editor.contentComponent.addFocusListener(object : FocusAdapter() {
        // Regaining focus with the caret already on a highlighter shows its Enter hint again.
        override fun focusGained(e: FocusEvent) {
          val offset = myHttpClientEditor.editor.caretModel.offset
          val rangeHighlighter = rangeHighlighters.findRangeHighlighter(offset)
          val actionText = rangeHighlighter?.getUserData(ACTION_KEY)?.enterHintText
          if (actionText != null) {
            val position = myHttpClientEditor.editor.offsetToVisualPosition(offset)
            showHintAtOffset(actionText, position)
          }
        }
      })
      Disposer.register(this, myHttpClientEditor)
    }
  }

  /**
   * Cancels coroutines running in the panel-bound scope. The editor is disposed through the
   * Disposer registration made in initHttpClient.
   */
  override fun dispose() {
    panelBoundCoroutineScope.cancel("Disposing of the HTTP Client endpoints side panel")
  }

  /**
   * A request counts as valid only when its host, port and absolute path contain no variables. For
   * example, a host that is still a variable makes it invalid.
   */
  override fun isRequestValid(request: HttpRequest): Boolean {
    val variables = sequence(HttpClientEndpointsSidePanelIsRequestValidVariablesClosure(request))
    return variables.none()
  }

  /**
   * Every highlighter that carries an action adds itself to a template built for the opened file.
   * The template runs inline in that file's editor inside one named write command. If no editor or
   * PSI file can be obtained, nothing happens.
   */
  override fun openFile(virtualFile: VirtualFile) {
    HttpGenerationUsageCollector.OPEN_IN_EDITOR_FROM_ENDPOINTS_EVENT_ID.log(project)
    coroutinesService.scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()).launch {
      val editor = DefaultHttpRequestGenerationStrategy.prepareEditorForFile(project, virtualFile) ?: return@launch
      val file = PsiManager.getInstance(project).findFile(virtualFile) ?: return@launch

      val templateBuilderImpl = TemplateBuilderImpl(file)
      rangeHighlighters.forEach { rangeHighlighter ->
        val variableAction = rangeHighlighter.getUserData(ACTION_KEY) ?: return@forEach

        variableAction.addToTemplate(myHttpClientEditor, rangeHighlighter, templateBuilderImpl)
      }

      WriteCommandAction.writeCommandAction(project)
        .withName(RestClientBundle.message("http.request.endpoints.tab.variable.substitute.command.name"))
        .run<Throwable> { templateBuilderImpl.run(editor, true) }
    }
  }

  internal fun logSubstitution(result: ChoosingResult, invokedBy: HttpGenerationUsageCollector.InvokedBy) {
    HttpGenerationUsageCollector.TEMPLATE_USED_IN_ENDPOINTS_TAB_EVENT_ID.log(project, result.templateSuccessful, result.completionCanceled, invokedBy)
  }

  /**
   * Does nothing before the editor exists. Otherwise it removes each highlight from the editor and
   * then empties the model.
   */
  internal fun removeHighlighters() {
    if (!::myHttpClientEditor.isInitialized) return

    val manager = HighlightManager.getInstance(project)
    rangeHighlighters.forEach { rangeHighlighter ->
      manager.removeSegmentHighlighter(myHttpClientEditor.editor, rangeHighlighter)
    }
    rangeHighlighters.clear()
  }

  /**
   * Runs once the document is committed and adds VariableAction highlights for variable and
   * placeholder ranges not yet covered. Because the sequence is lazy, each coverage check sees
   * highlighters added earlier in the same pass, so a range found by both scans is highlighted
   * once. Finally, older highlighters that now sit on non-placeholder dynamic variables are
   * dropped.
   */
  private fun addHighlightersIfNeeded() {
    hasTasksForCommittedDocument = false
    val newRanges = sequence {
      val variables = findAllVariablesRanges(myHttpClientEditor.psiFile).filter { !rangeHighlighters.hasRangeHighlightersInSegment(it) }
      yieldAll(variables)

      val placeholders = HttpRequestPsiUtils.getRequestBlocks(myHttpClientEditor.psiFile)
        .asSequence()
        .map { it.request }
        .flatMap { HttpRequestPlaceholderUtil.findAllPlaceholders(it!!) }
        .filter { !rangeHighlighters.hasRangeHighlightersInSegment(it) }
      yieldAll(placeholders)
    }

    val highlightManager = HighlightManager.getInstance(project)

    val addedHighlighters = mutableSetOf<RangeHighlighter>()
    newRanges.forEach { range ->
      highlightManager.addOccurrenceHighlight(myHttpClientEditor.editor, range.startOffset, range.endOffset, EditorColors.LIVE_TEMPLATE_ATTRIBUTES, 0, rangeHighlighters)
      rangeHighlighters.lastAddedElement.putUserData(ACTION_KEY, SubstituteVariableAction.VariableAction)
      addedHighlighters.add(rangeHighlighters.lastAddedElement)
    }

    removeHighlightersOnWrongPlaces(highlightManager, addedHighlighters)
  }

  /**
   * Highlighters added in the current pass are never removed here. Any other highlighter is
   * removed when its start lies inside a dynamic variable that is not a placeholder, e.g. after an
   * edit changed the name so it no longer is one.
   */
  private fun removeHighlightersOnWrongPlaces(highlightManager: HighlightManager,
                                              highlightersToIgnore: Set<RangeHighlighter>) {
    val file = myHttpClientEditor.psiFile
    val highlightersToDelete = rangeHighlighters
      .filterTo(mutableListOf()) { highlighter ->
        if (highlightersToIgnore.contains(highlighter)) return@filterTo false

        val variable = file.findElementAt(highlighter.startOffset)?.parentOfType<HttpDynamicVariable>() ?: return@filterTo false

        !HttpRequestPlaceholderUtil.isPlaceholder(variable.name)
      }

    highlightersToDelete.forEach {
      highlightManager.removeSegmentHighlighter(myHttpClientEditor.editor, it)
    }
    rangeHighlighters.removeAll(highlightersToDelete.toSet())
  }

  internal class Provider : EndpointsSidePanelProvider {
    override fun create(project: Project): EndpointsSidePanel = HttpClientEndpointsSidePanel(project)
  }

  /**
   * Generates straight into the embedded editor and its PSI file. It is constructed inside
   * doAddRequests, so myHttpClientEditor must already be initialized by then.
   */
  private inner class InTabGenerationStrategy : GivenEditorGenerationStrategy(myHttpClientEditor.editor, myHttpClientEditor.psiFile.virtualFile, project) {

    override suspend fun preprocessRequests(
      project: Project,
      generationRequests: List<HttpRequestUrlsGenerationRequest>,
    ): Map<HttpRequestUrlsGenerationRequest, List<HttpRequestUrlPathInfo.Computed>> {
      return DefaultHttpRequestGenerationStrategy.preprocessRequests(generationRequests)
    }

    override suspend fun getFileAndEditor(project: Project): Pair<VirtualFile, Editor> {
      val virtualFile = (myHttpClientEditor.psiFile.virtualFile)
      return virtualFile to myHttpClientEditor.editor
    }

    /**
     * Every request uses GenerateFirstMethodStrategy. When a URL allows several methods,
     * processAfterGenerationRequestCompleted adds a MethodAction highlight so another can be
     * chosen.
     */
    override fun generationRequestMethodSubstitutionStrategy(generationRequest: HttpRequestUrlsGenerationRequest): MethodSubstitutionStrategy {
      return GenerateFirstMethodStrategy
    }

    /**
     * Inserts requests using the first authority with a scheme as host, and highlights nothing
     * more when that authority is the only one. Otherwise each inserted host gets an
     * AuthorityAction highlight; e.g. a 21-character host at offset 40 highlights 40..61. The
     * request method also gets a MethodAction highlight when the URL allows more than one method.
     */
    override suspend fun processAfterGenerationRequestCompleted(
      generationRequest: HttpRequestUrlsGenerationRequest,
      requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed>,
      currentEditor: Editor,
    ) {
      val onlyOneAuthorityWithScheme = generationRequest.context.onlyOneAuthorityWithScheme

      val host = RequestUrlContextInfo.notEmpty(generationRequest.context).authoritiesWithScheme.first()

      val placesToInsert = insertRequestsWithoutUserInteraction(host, requestTargets)
      if (onlyOneAuthorityWithScheme) return

      val highlightManager = HighlightManager.getInstance(project)
      placesToInsert.forEach { (placeToInsert, urlInfo) ->
        highlightManager.addOccurrenceHighlight(myHttpClientEditor.editor, placeToInsert, placeToInsert + host.length,
                                                EditorColors.LIVE_TEMPLATE_ATTRIBUTES, 0, rangeHighlighters)
        // If the inserted host is not inside a request with a target, its highlight keeps no
        // action, so clicks and Enter on it do nothing.
        val request = myHttpClientEditor.psiFile.findElementAt(placeToInsert)?.parentOfType<HttpRequest>() ?: return@forEach
        val requestTarget = request.requestTarget ?: return@forEach
        rangeHighlighters.lastAddedElement.putUserData(ACTION_KEY, SubstituteVariableAction.AuthorityAction(requestTarget, generationRequest.context))
        val method = request.method ?: return@forEach
        if (urlInfo.methods.size > 1) {
          highlightManager.addOccurrenceHighlight(myHttpClientEditor.editor, method.startOffset, method.endOffset,
                                                  EditorColors.LIVE_TEMPLATE_ATTRIBUTES, 0, rangeHighlighters)
          rangeHighlighters.lastAddedElement.putUserData(ACTION_KEY, SubstituteVariableAction.MethodAction(requestTarget, urlInfo.methods))
        }
      }
    }

    /**
     * Last generation step. It highlights every variable range, rechecks validity and only then
     * sets isHighlightersInitialized, which lets later edits trigger rescans. It also moves the
     * caret to the first highlighter if there is one.
     */
    override suspend fun processAllRequests(requests: List<HttpRequest>, currentEditor: Editor) {
      val highlightManager = HighlightManager.getInstance(project)
      findAllVariablesRanges(myHttpClientEditor.psiFile).forEach {
        highlightManager.addOccurrenceHighlight(myHttpClientEditor.editor, it.startOffset, it.endOffset,
                                                EditorColors.LIVE_TEMPLATE_ATTRIBUTES, 0, rangeHighlighters)
        rangeHighlighters.lastAddedElement.putUserData(ACTION_KEY, SubstituteVariableAction.VariableAction)
      }

      myHttpClientEditor.checkRequestsValid()

      isHighlightersInitialized = true
      rangeHighlighters.firstOrNull()?.let {
        myHttpClientEditor.editor.caretModel.moveToOffset(it.startOffset)
      }
    }
  }

  companion object {
    /**
     * Each highlighter stores its substitution action under this key. Highlighters without it are
     * skipped by hints, Enter, clicks and openFile.
     */
    private val ACTION_KEY = Key.create<SubstituteVariableAction>("http.client.tab.host.context")
  }
}
