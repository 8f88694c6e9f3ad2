/*
 * Represents a remote value group as a node of the debugger tree and can be pinned to the top. Its
 * name, icon, expansion flags, separator and comment all come from the group model. Expanding the
 * group fetches its children through ThinClientValueContainerBase.computeChildren, using the
 * model's own call.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.diagnostic.logger
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueGroup
import com.intellij.xdebugger.impl.pinned.items.PinToTopValue
import com.jetbrains.codeWithMe.model.CodeWithMeValueGroupModel
import com.jetbrains.rd.ide.model.ComputeChildrenEmptyArg
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime

import javax.swing.Icon

class ThinClientValueGroup(val lifetime: Lifetime,
                           val session: XDebugSession,
                           val model: CodeWithMeValueGroupModel) : XValueGroup(model.name), PinToTopValue {
  /**
   * The icon is converted from the model once, at construction, and getIcon reuses it.
   */
  private val icon = model.icon?.fromModel()

  companion object {
    private val logger = logger<ThinClientValueGroup>()
  }

  override fun computeChildren(node: XCompositeNode) {
    // The group's call takes no data, so it is sent an empty argument. The group's lifetime bounds
    // the request and its subscriptions.
    ThinClientValueContainerBase.computeChildren(model.computeChildren, ComputeChildrenEmptyArg(), session, lifetime, node, logger)
  }

  override fun getIcon(): Icon? = icon

  override fun isAutoExpand(): Boolean = model.isAutoExpand

  override fun isRestoreExpansion(): Boolean = model.isRestoreExpansion

  override fun getSeparator(): String = model.separator

  override fun getComment(): String? = model.comment
}
