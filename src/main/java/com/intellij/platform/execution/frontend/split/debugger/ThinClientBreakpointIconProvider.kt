/*
 * Chooses the icon for a line-change gutter marker by asking the backend which line breakpoints
 * are available on that editor line. The editor is mapped to its synchronized text control id, the
 * protocol call runs on the Main dispatcher, and the first returned icon model is converted to a
 * Swing icon.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.impl.XDebuggerLineChangeIconProvider
import com.intellij.xdebugger.impl.XSourcePositionImpl
import com.jetbrains.codeWithMe.model.GetLineBreakpointsArgs
import com.jetbrains.codeWithMe.model.codeWithMeDebuggerModel
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.document.getEditorSynchronizer
import javax.swing.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ThinClientBreakpointIconProvider(project: Project) : XDebuggerLineChangeIconProvider(project) {
  override suspend fun getIcon(position: XSourcePositionImpl, editor: Editor): Icon? {
    // An editor with no synchronizer has no id the backend knows, so it gets no icon.
    val editorId = editor.getEditorSynchronizer()?.textControlId ?: return null
    val icons = withContext(Dispatchers.Main) {
      project
        .getFrontendProjectSession()
        .protocolModel
        .codeWithMeDebuggerModel
        .getAvailableLineBreakpoints
        .startSuspending(GetLineBreakpointsArgs(editorId, position.line))
    }
    // An empty result gives null.
    return icons.firstOrNull()?.fromModel()
  }
}
