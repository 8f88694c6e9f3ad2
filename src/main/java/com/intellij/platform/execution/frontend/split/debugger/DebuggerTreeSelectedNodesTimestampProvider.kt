/*
 * Serializes the nodes selected in the debugger tree into a
 * DebuggerTreeSelectedNodesTimestampModel, with each node turned into the list of names along its
 * tree path. This happens only while ThinClientDebugProcess.obtainToken() returns a token.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.DebuggerTreeSelectedNodesTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

/**
 * Provides selected nodes in the debugger tree as [ActionTimestampModel].
 *
 * @see com.intellij.xdebugger.impl.ui.tree.XDebuggerTree.SELECTED_NODES
 */
internal class DebuggerTreeSelectedNodesTimestampProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        if (ThinClientDebugProcess.obtainToken() != null) {
            val selectedNodes = XDebuggerTree.SELECTED_NODES.getData(dataContext)
            if (selectedNodes != null) {
                // Every selected node and every node on its path is cast to XValueNodeImpl, so any
                // other node type throws ClassCastException. For example, the path root → this →
                // field becomes ["this", "field"], and an unnamed node maps to an empty string.
                return DebuggerTreeSelectedNodesTimestampModel(selectedNodes
                        .map { (it as XValueNodeImpl).path.path
                                .drop(1) // Skipping the root element
                                .map { (it as XValueNodeImpl).name ?: "" } })
            }
        }

        return null;
    }
}
