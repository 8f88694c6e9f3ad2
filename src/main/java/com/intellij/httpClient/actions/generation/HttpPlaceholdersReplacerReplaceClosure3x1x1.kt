/*
 * A Runnable that starts the already prepared placeholder template in the given editor. It
 * attaches a finish listener that resumes the waiting coroutine once the template ends.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Starts the placeholders template in [editor]; [cont] resumes when the template ends, however it ends. */
internal class HttpPlaceholdersReplacerReplaceClosure3x1x1(
  private val cont: CancellableContinuation<Unit>,
  private val templateBuilder: TemplateBuilderImpl,
  private val editor: Editor,
  private val replacer: HttpPlaceholdersReplacer,
) : Runnable {
  override fun run() {
    // The isActive check keeps a second finish event, or one after cancellation, from resuming
    // cont again, since resuming twice would throw.
    val listener = TemplateFinishAdapter { if (cont.isActive) cont.resume(Unit) }
    // The template manager is taken from the replacer's project, and the inline template is built
    // from the builder only at this point.
    TemplateManager.getInstance(replacer.project).startTemplate(editor, templateBuilder.buildInlineTemplate(), listener)
    listener.registerStateDisposer(editor)
  }
}
