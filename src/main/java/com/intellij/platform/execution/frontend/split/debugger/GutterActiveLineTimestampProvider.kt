/*
 * Reads the gutter's active line number, stored as the "active.line.number" client property of the
 * editor gutter. It sends that number as a GutterActiveLineTimestampModel when
 * ThinClientDebugProcess.obtainToken() returns a token.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.GutterActiveLineTimestampModel
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider

/**
 * Provides the active line number of the editor gutter at the moment of performing an action.
 */
internal class GutterActiveLineTimestampProvider : ActionTimestampModelProvider {
    override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
        if (ThinClientDebugProcess.obtainToken() != null) {
            val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return null
            // Each lookup step returns null on failure: no editor, a gutter that is not
            // EditorGutterComponentEx, or a property that is missing or not an Int.
            val gutter = editor.gutter as? EditorGutterComponentEx ?: return null
            val activeLine = gutter.getClientProperty("active.line.number") as? Int ?: return null

            return GutterActiveLineTimestampModel(activeLine)
        }

        return null;
    }
}
