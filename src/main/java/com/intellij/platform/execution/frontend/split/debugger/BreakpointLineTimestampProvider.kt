/*
 * Turns the breakpoint line found in an action's data context into a BreakpointLineTimestampModel
 * attached to that action. Nothing is produced unless ThinClientDebugProcess.obtainToken() returns
 * a token.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointManager
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.BreakpointLineTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

/**
 * Provides the breakpoint line from the data context at the moment of performing an action.
 *
 * @see com.intellij.xdebugger.impl.breakpoints.XLineBreakpointManager.BREAKPOINT_LINE_KEY
 */
internal class BreakpointLineTimestampProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        if (ThinClientDebugProcess.obtainToken() != null) {
            // A context without a breakpoint line yields null, so no model is attached to this
            // action.
            val line = dataContext.getData(XLineBreakpointManager.BREAKPOINT_LINE_KEY) ?: return null
            return BreakpointLineTimestampModel(line)
        }

        return null;
    }
}
