/*
 * Finds which debug session a debugger-tree action targets by matching the action's tree against
 * the watches tree of each ThinClientDebugProcess in the project. It then wraps that session's
 * global session ID in a DebuggerTreeTimestampModel. The lookup runs only while
 * ThinClientDebugProcess.obtainToken() yields a token. It returns null when the context lacks a
 * tree or project, or when no session's watches tree matches.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.frame.XWatchesViewImpl
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.DebuggerTreeTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

/**
 * Finds the debug process whose watches tree is the tree the current action was invoked on
 * and sends its global session ID.
 */
class DebuggerTreeTimestampProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        if (ThinClientDebugProcess.obtainToken() != null) {
            val tree = XDebuggerTree.XDEBUGGER_TREE_KEY.getData(dataContext) ?: return null
            if (ThinClientDebugProcess.obtainToken() != null) {
                val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return null
                val watchesViewImpl = XDebuggerManager.getInstance(project)
                        .getDebugProcesses(ThinClientDebugProcess::class.java)
                        .firstNotNullOfOrNull {
                            // A session without a tab, a watches view that is not
                            // XWatchesViewImpl, or a view without a tree is skipped rather than
                            // ending the search.
                            val sessionTab = (it.session as XDebugSessionImpl).sessionTab ?: return@firstNotNullOfOrNull null
                            val watch = sessionTab.watchesView as? XWatchesViewImpl ?: return@firstNotNullOfOrNull null
                            val another = watch.tree ?: return@firstNotNullOfOrNull null

                            // Matching uses identity (===), so only the exact tree instance from
                            // the data context selects a process; the first match wins.
                            if (another === tree) it else null
                        }

                if (watchesViewImpl != null) {
                    return DebuggerTreeTimestampModel(watchesViewImpl.sessionModel.globalSessionId)
                }
            }
        }

        return null;
    }
}
