/*
 * Builds an inline live template over the method elements of the targets' requests. The first
 * element gets an editable variable with the default method and the method list as lookup items,
 * and each other element gets a variable that copies it, so one choice sets all methods. The
 * template starts in a write command, and the coroutine suspends until the finish listener reports
 * whether it completed; the result never reports a canceled completion.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.util.parentOfType
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Lets the user choose the method of the requests of [requestTargets] among [methods] in a template over their method
 * elements; the first method is the default.
 */
internal class HttpMethodChooser(private val requestTargets: List<HttpRequestTarget>, private val methods: Collection<String>) {
  init {
    // Throws IllegalStateException when either list is empty, since the first method is the
    // default and there must be a target to edit.
    check(requestTargets.isNotEmpty() && methods.isNotEmpty())
  }

  /**
   * One lookup item per method, in the collection's order.
   */
  fun lookupElements(): Collection<LookupElement> = methods.map { LookupElementBuilder.create(it) }

  suspend fun chooseMethod(editor: Editor): ChoosingResult {
    // Targets outside any HttpRequest, or whose request has no method element, are dropped; if
    // none remain, the choice fails without starting a template.
    val methodElements = writeIntentReadAction { requestTargets.mapNotNull { it.parentOfType<HttpRequest>()?.method } }
    if (methodElements.isEmpty()) return ChoosingResult(false, false)
    val file = methodElements[0].containingFile
    val templateBuilder = writeIntentReadAction {
      TemplateBuilderImpl(file).apply {
        // Index i > 0 gets OTHER_METHOD<i>, which copies METHOD and is not stopped at (false); for
        // example, three targets give METHOD, OTHER_METHOD1 and OTHER_METHOD2.
        methodElements.forEachIndexed { i, method ->
          if (i == 0) replaceElement(method, METHOD_VAR, ConstantNode(methods.first()).withLookupItems(lookupElements()), true)
          else replaceElement(method, "$OTHER_METHOD_VAR$i", METHOD_VAR, false)
        }
      }
    }
    // Suspends until the listener fires; the isActive check keeps a second finish, or one after
    // cancellation, from resuming cont again.
    val successful = suspendCancellableCoroutine { cont ->
      val listener = TemplateFinishAdapter { if (cont.isActive) cont.resume(it) }
      // startTemplate edits the document, so it runs inside a named write command.
      WriteCommandAction.writeCommandAction(file.project).withName(CHOOSE_METHOD_COMMAND).run<RuntimeException> {
        TemplateManager.getInstance(file.project).startTemplate(editor, templateBuilder.buildInlineTemplate(), listener)
      }
      listener.registerStateDisposer(editor)
    }
    return ChoosingResult(successful, false)
  }

  private companion object {
    /**
     * Template variable names; OTHER_METHOD has the element's index appended.
     */
    const val METHOD_VAR = "METHOD"
    const val OTHER_METHOD_VAR = "OTHER_METHOD"
    const val CHOOSE_METHOD_COMMAND = "Choose.Method.Action"
  }
}
