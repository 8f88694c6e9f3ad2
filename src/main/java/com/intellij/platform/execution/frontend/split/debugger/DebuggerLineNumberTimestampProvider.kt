/*
 * Captures the debugger line number from an action's data context as a
 * DebuggerLineNumberTimestampModel, but only when ThinClientDebugProcess.obtainToken() returns a
 * token.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.xdebugger.impl.XDebuggerUtilImpl
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.DebuggerLineNumberTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

internal class DebuggerLineNumberTimestampProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        if (ThinClientDebugProcess.obtainToken() != null) {
            // The value under XDebuggerUtilImpl.LINE_NUMBER may be absent; the method then falls
            // through and returns null.
            val line = dataContext.getData(XDebuggerUtilImpl.LINE_NUMBER)
            if (line != null) {
                return DebuggerLineNumberTimestampModel(line)
            }
        }

        return null;
    }
}
