/*
 * Presents one stack frame from the protocol model in the debugger UI. Locals come from the shared
 * ThinClientValueContainerBase helper driven by the model's computeLocals call, and expressions go
 * to a ThinClientDebuggerEvaluator built on the same lifetime, session and model. Text, icon,
 * tooltip and background all come from the model's presentation.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.ColoredTextContainer
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.codeWithMe.model.CodeWithMeSourcePositionModel
import com.jetbrains.codeWithMe.model.CodeWithMeStackFrameModel
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.toSimpleTextAttributes
import javax.swing.JComponent

internal class ThinClientStackFrame(
  private val lifetime: Lifetime,
  private val session: XDebugSession,
  val frameModel: CodeWithMeStackFrameModel,
) : XStackFrame() {

  companion object {
    private val logger = logger<ThinClientStackFrame>()
  }

  override fun getSourcePosition(): XSourcePosition? {
    val sourcePosition = frameModel.sourcePosition ?: return null
    // The model field is cast to the concrete source-position model, and the result is null when
    // its file cannot be resolved.
    return ThinClientSourcePosition.create(sourcePosition as CodeWithMeSourcePositionModel)
  }

  override fun getEqualityObject(): Any {
    // Frames are compared by their joined presentation text, so parts "foo" and "bar" give "foo,
    // bar", and two frames with identical text count as equal.
    return frameModel.presentation.fragments.parts.joinToString { it.text }
  }

  override fun computeChildren(node: XCompositeNode) {
    // Skips the remote locals request for a node already marked obsolete.
    if (node.isObsolete) return
    ThinClientValueContainerBase.computeChildren(frameModel.computeLocals, Unit, session, lifetime, node, logger)
  }

  override fun getEvaluator(): XDebuggerEvaluator {
    return ThinClientDebuggerEvaluator(lifetime, session, frameModel)
  }

  override fun customizePresentation(component: ColoredTextContainer) {
    val presentation = frameModel.presentation
    // Do not substitute colors when the component already has the list selection background.
    val isHighlightComponentOnThreadStack = isSelectedColorOnComponent(component)
    if (component is JComponent && !isHighlightComponentOnThreadStack) {
      // Falls back to the plain list background when the model supplies no color.
      val color = presentation.backgroundColor?.toColor() ?: UIUtil.getListBackground()
      component.background = color
    }

    component.setToolTipText(presentation.tooltipText)
    component.setIcon(presentation.icon?.fromModel())
    presentation.fragments.parts.forEach {
      component.append(it.text, it.toSimpleTextAttributes())
    }
  }

  /**
   * True when the background equals the list selection color in either state of the boolean
   * argument.
   */
  private fun isSelectedColorOnComponent(component: ColoredTextContainer) =
    (component is JComponent)
    && (component.background == UIUtil.getListSelectionBackground(true)
        || component.background == UIUtil.getListSelectionBackground(false))
}
