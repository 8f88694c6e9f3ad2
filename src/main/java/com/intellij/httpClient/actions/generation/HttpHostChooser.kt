/*
 * Lets the user choose a host for one or more HTTP request targets in one file by running an
 * inline live template in the editor. chooseHost moves the caret to the first target and turns its
 * scheme-host-port span into the editable template variable, offering lookup suggestions when the
 * context has several authorities. Every other target becomes a dependent variable that mirrors
 * whatever is typed. The template runs inside a command while the coroutine suspends until the
 * template finishes or is cancelled. highlightTemplate fills myHighlighters and removeHighlighters
 * clears it, so the two calls bracket one template run.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.highlighting.HighlightManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

internal class HttpHostChooser(requestTargets: Collection<HttpRequestTarget>) {
  companion object {
    private const val MAIN_HOST_CHOOSE_VAR = "FIRST_HOST"
    private const val OTHER_HOST_VAR = "OTHER_HOST"
    private const val CHOOSE_HOST_COMMAND = "Choose.Host.Action"

    private fun getHostTextRange(target: HttpRequestTarget): TextRange {
      return (target.scheme ?: target.host ?: target.port)?.let { element ->
        TextRange(element.startOffsetInParent, (target.port ?: target.host ?: target.scheme)?.textRangeInParent?.endOffset ?: return@let TextRange.EMPTY_RANGE)
      } ?: TextRange.EMPTY_RANGE
    }

    internal fun navigateToElement(project: Project, editor: Editor, virtualFile: VirtualFile, offset: Int) {
      // Navigation happens only when the platform returns an OpenFileDescriptor; any other
      // Navigatable is ignored.
      val navigatable: Navigatable = PsiNavigationSupport.getInstance().createNavigatable(project, virtualFile, offset)
      (navigatable as? OpenFileDescriptor)?.navigateIn(editor)
    }
  }

  /**
   * Index 0 is the main target whose host is edited; the rest follow it.
   */
  private val myRequestTargets: MutableList<HttpRequestTarget> = ArrayList(requestTargets)
  internal val myProject: Project
  internal val myFile: HttpRequestPsiFile
  /**
   * Non-null only while a template started by chooseHost is showing its highlights.
   */
  private var myHighlighters: List<RangeHighlighter>? = null

  init {
    // Fails fast on an empty collection, and the cast below throws if the first target is not in
    // an HttpRequestPsiFile.
    check(requestTargets.isNotEmpty())
    myProject = myRequestTargets[0].project
    val psiFile = myRequestTargets[0].containingFile
    myFile = psiFile as HttpRequestPsiFile
  }

  suspend fun chooseHost(editor: Editor, context: RequestUrlContextInfo): ChoosingResult {
    val firstHost = myRequestTargets[0]
    val notEmptyContext = RequestUrlContextInfo.notEmpty(context)
    withContext(Dispatchers.EDT) {
      // Skips navigation when the coroutine was cancelled while switching to the EDT.
      if (isActive)
        writeIntentReadAction {
          navigateToElement(myProject, editor, myFile.virtualFile, firstHost.textOffset)
        }
    }
    // With a single authority the variable gets just that constant and no lookup list, so no
    // suggestion search runs.
    val multipleAuthorities = !notEmptyContext.onlyOneAuthorityWithScheme
    val completionTracker = LookupItemsTracker()
    val hostValue = ConstantNode(TextResult(notEmptyContext.authoritiesWithScheme.first())).withLookupItems(
      if (multipleAuthorities)
        findHosts(notEmptyContext, completionTracker)
      else emptyList()
    )
    val templateBuilder = writeIntentReadAction {
      TemplateBuilderImpl(myFile).apply {
        // The last argument makes the main variable a forced stop only when there is something to
        // choose.
        replaceElement(firstHost, getHostTextRange(firstHost), MAIN_HOST_CHOOSE_VAR, hostValue, multipleAuthorities)
        myRequestTargets.asSequence().drop(1).forEach { otherHost ->
          replaceElement(otherHost, getHostTextRange(otherHost), OTHER_HOST_VAR, MAIN_HOST_CHOOSE_VAR, false)
        }
      }
    }

    // Resumes with true only when the template finished without being broken off; the isActive
    // checks prevent resuming a cancelled or already resumed continuation.
    val templateSuccessful: Boolean = suspendCancellableCoroutine { cont ->
      if (!cont.isCancelled) {
        WriteIntentReadAction.run(Runnable {
          CommandProcessor.getInstance().executeCommand(myProject, {
            val inlineTemplate = templateBuilder.buildInlineTemplate()
            editor.caretModel.moveToOffset(firstHost.containingFile.textRange.startOffset)
            TemplateManager.getInstance(myProject).startTemplate(editor, inlineTemplate, object : TemplateEditingAdapter() {
              override fun templateFinished(template: Template, brokenOff: Boolean) {
                removeHighlighters(editor)
                if (cont.isActive) cont.resume(!brokenOff)
              }

              override fun templateCancelled(template: Template?) {
                removeHighlighters(editor)
                if (cont.isActive) cont.resume(false)
              }
            })
            // Runs after startTemplate because it reads the TemplateState that exists only once
            // the template is running.
            highlightTemplate(inlineTemplate, editor)
          }, CHOOSE_HOST_COMMAND, CHOOSE_HOST_COMMAND)
        })
      }
    }
    // Reports whether the user cancelled the lookup popup, as seen by the tracker, alongside the
    // template outcome.
    return ChoosingResult(templateSuccessful, completionTracker.canceled)
  }

  internal fun removeHighlighters(editor: Editor) {
    myHighlighters?.let { highlighters ->
      val manager = HighlightManager.getInstance(myProject)
      highlighters.forEach {
        manager.removeSegmentHighlighter(editor, it)
      }
      myHighlighters = null
    }
  }

  /**
   * Gives suggestions without tracking lookup cancellation.
   */
  suspend fun findHosts(context: RequestUrlContextInfo): Collection<LookupElement> {
    return findHosts(context, null)
  }

  private suspend fun findHosts(context: RequestUrlContextInfo, tracker: LookupItemsTracker?): Collection<LookupElement> {
    return withContext(Dispatchers.httpClientTasks) {
      smartReadAction(myProject) {
        val fromUrlResolver = context.schemes.asSequence().flatMap { schema ->
          UrlResolverManager.getInstance(myProject).getAuthorityHints(schema).asSequence()
            .map { schema + it.text }
        }

        val knownHosts = getKnownHosts(myProject)
        // Known hosts are kept only if they start with one of the context's schemes; the context's
        // own authorities come first and distinct drops later duplicates.
        val fromIndex = knownHosts.filter { host -> context.schemes.any { host.startsWith(it) } }.asSequence()
        (context.authoritiesWithScheme.asSequence() + fromIndex + fromUrlResolver).distinct().map { host ->
          LookupElementBuilder.create(host)
            .withIcon(AllIcons.General.Web)
            .also { tracker?.addTo(it) }
        }.toList()
      }
    }
  }

  internal fun highlightTemplate(template: Template, editor: Editor) {
    val templateState = TemplateManagerImpl.getTemplateState(editor) ?: return
    // Keeps segment order; a range that appears twice keeps the attributes of its last matching
    // segment.
    val textAttributes = LinkedHashMap<TextRange, TextAttributesKey>()
    for (i in 0 until templateState.segmentsCount) {
      val range = templateState.getSegmentRange(i)
      val name = template.getSegmentName(i)
      if (MAIN_HOST_CHOOSE_VAR == name) {
        textAttributes[range] = EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES
      }
      else if (OTHER_HOST_VAR == name) {
        textAttributes[range] = EditorColors.SEARCH_RESULT_ATTRIBUTES
      }
    }
    val highlighters = ArrayList<RangeHighlighter>()
    // Stored before filling because addOccurrenceHighlight appends the created highlighters into
    // this same list.
    myHighlighters = highlighters
    val highlightManager = HighlightManager.getInstance(myProject)
    for ((range, attributes) in textAttributes) {
      highlightManager.addOccurrenceHighlight(editor, range.startOffset, range.endOffset, attributes, 0, highlighters)
    }
    for (highlighter in highlighters) {
      // Greedy edges let a highlight grow as the user types at either end of its segment.
      highlighter.setGreedyToLeft(true)
      highlighter.setGreedyToRight(true)
    }
  }
}
