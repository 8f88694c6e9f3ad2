/*
 * Defines three ways to substitute a segment of an embedded HTTP request: choosing a host,
 * choosing an HTTP method, or editing a variable through an inline template. Each variant supplies
 * two hint texts, an action built per segment that later runs against an EmbeddedHttpClientEditor
 * and yields a ChoosingResult, and optional lookup items. addToTemplate is the shared path that
 * adds a segment to a caller's TemplateBuilderImpl, using the variant's lookup items. The host and
 * method variants reach their request target only through a smart pointer, so they report failure
 * or no items once that element is gone.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.httpClient.actions.generation.ChoosingResult
import com.intellij.httpClient.actions.generation.HttpHostChooser
import com.intellij.httpClient.actions.generation.HttpMethodChooser
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.actions.generation.TemplateFinishAdapter
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.ThrowableRunnable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal sealed class SubstituteVariableAction {
  /**
   * The returned lambda is not run here; the caller invokes it later with an editor and awaits its
   * ChoosingResult.
   */
  abstract fun createActionOnSegment(segment: Segment): suspend (EmbeddedHttpClientEditor) -> ChoosingResult

  @get:NlsContexts.HintText
  abstract val clickHintText: String

  @get:NlsContexts.HintText
  abstract val enterHintText: String

  suspend fun addToTemplate(
    httpClient: EmbeddedHttpClientEditor,
    segment: Segment,
    templateBuilderImpl: TemplateBuilderImpl,
  ) {
    // A null from the variant skips the segment entirely, so the template gets no variable for it.
    val lookupElements = getLookupElementsForTemplate() ?: return
    // The segment's toString serves as the variable name, the default is the text currently inside
    // the segment, and the true flag makes the template always stop on this variable.
    templateBuilderImpl.replaceRange(
      TextRange.create(segment),
      segment.toString(),
      ConstantNode(httpClient.document.charsSequence.subSequence(segment.startOffset, segment.endOffset).toString())
        .withLookupItems(lookupElements),
      true)
  }

  abstract suspend fun getLookupElementsForTemplate(): Collection<LookupElement>?

  class AuthorityAction(element: HttpRequestTarget, val context: RequestUrlContextInfo) : SubstituteVariableAction() {
    // The smart pointer keeps the target reachable across PSI changes, and its element turns null
    // once the target is invalidated.
    private val pointer: SmartPsiElementPointer<HttpRequestTarget> = SmartPointerManager.createPointer(element)
    private val requestTarget get() = pointer.element

    override val clickHintText: String get() = RestClientBundle.message("http.request.endpoints.tab.click.address.hint")
    override val enterHintText: String get() = RestClientBundle.message("http.request.endpoints.tab.enter.address.hint")

    // The segment is ignored because the host chooser works on the whole request target.
    override fun createActionOnSegment(segment: Segment): suspend (EmbeddedHttpClientEditor) -> ChoosingResult =
      { runAction(it) }

    private suspend fun runAction(httpClient: EmbeddedHttpClientEditor): ChoosingResult {
      // If the target is gone, this returns ChoosingResult(false, false) without opening a
      // chooser.
      return HttpHostChooser(listOf(requestTarget ?: return ChoosingResult(false, false)))
        .chooseHost(httpClient.editor, context)
    }

    override suspend fun getLookupElementsForTemplate(): Collection<LookupElement>? {
      // Returning null when the target is gone makes addToTemplate skip this segment.
      return HttpHostChooser(listOf(requestTarget ?: return null)).findHosts(context)
    }
  }

  class MethodAction(element: HttpRequestTarget, val methods: Collection<String>) : SubstituteVariableAction() {
    private val pointer: SmartPsiElementPointer<HttpRequestTarget> = SmartPointerManager.createPointer(element)
    private val requestTarget get() = pointer.element

    /**
     * The labelled lambda lets the early return leave only the lambda when the target is gone,
     * giving ChoosingResult(false, false).
     */
    override fun createActionOnSegment(segment: Segment): suspend (EmbeddedHttpClientEditor) -> ChoosingResult = action@{
      HttpMethodChooser(listOf(requestTarget ?: return@action ChoosingResult(false, false)), methods)
        .chooseMethod(it.editor)
    }
    override val clickHintText: String get() = RestClientBundle.message("http.request.endpoints.tab.click.method.hint")
    override val enterHintText: String get() = RestClientBundle.message("http.request.endpoints.tab.enter.method.hint")

    override suspend fun getLookupElementsForTemplate(): Collection<LookupElement>? {
      return HttpMethodChooser(listOf(requestTarget ?: return null), methods).lookupElements()
    }
  }

  object VariableAction : SubstituteVariableAction() {
    override val clickHintText: String get() = RestClientBundle.message("http.request.endpoints.tab.click.variable.hint")
    override val enterHintText: String get() = RestClientBundle.message("http.request.endpoints.tab.enter.variable.hint")

    override fun createActionOnSegment(segment: Segment): suspend (EmbeddedHttpClientEditor) -> ChoosingResult {
      // The range is fixed when the action is created, so later edits before it runs are not
      // reflected in these offsets.
      val variable = TextRange(segment.startOffset, segment.endOffset)

      return {
        val templateBuilder = TemplateBuilderImpl(it.psiFile)

        // Marks the captured range as template variable "VAR", whose default is the text now in
        // that range, and makes the template stop on it.
        templateBuilder.replaceElement(
          it.psiFile,
          variable,
          "VAR",
          ConstantNode(variable.subSequence(it.editor.document.charsSequence).toString()),
          true
        )

        // Suspends until the inline template finishes, and the listener resumes the coroutine with
        // whether it succeeded.
        val templateSuccessful = suspendCancellableCoroutine<Boolean> { cancellableContinuation ->
          val listener = TemplateFinishAdapter { success -> cancellableContinuation.resume(success) }

          // When the coroutine is already cancelled, no template is started.
          if (!cancellableContinuation.isCancelled) {
            WriteCommandAction.writeCommandAction(it.editor.project)
              .withName(RestClientBundle.message("http.request.endpoints.tab.variable.substitute.command.name"))
              .run(ThrowableRunnable<RuntimeException> {
                // Start the inline template in the editor; the listener reports how it finished
                TemplateManager.getInstance(it.psiFile.project)
                  .startTemplate(it.editor, templateBuilder.buildInlineTemplate(), listener)
              })
            listener.registerStateDisposer(it.editor)
          }
        }

        // The second flag is false here, as in the failure paths of the other variants.
        ChoosingResult(templateSuccessful, false)
      }
    }

    /**
     * An empty list rather than null, so addToTemplate still adds the segment, just without
     * suggestions.
     */
    override suspend fun getLookupElementsForTemplate(): Collection<LookupElement> = emptyList()
  }
}
