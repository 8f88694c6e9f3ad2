/*
 * Converts debugger source positions to and from CodeWithMeSourcePositionModel, identifying files
 * by their thin-client file ID.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.codeWithMe.model.CodeWithMeSourcePositionModel
import com.jetbrains.rd.ide.model.SourcePositionBase
import com.jetbrains.thinclient.fs.ThinClientVirtualFile
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager

internal fun XSourcePosition.toModel(): CodeWithMeSourcePositionModel {
    // The cast requires the position's file to be a ThinClientVirtualFile, and both line and
    // offset are carried over.
    return CodeWithMeSourcePositionModel((file as ThinClientVirtualFile).fileId, "INVALID", line, offset)
}

internal fun SourcePositionBase.fromModel(): XSourcePosition? {
    val factory = XDebuggerUtil.getInstance()
    val file = ThinClientVirtualFileManager.getInstance().getVirtualFile((this as CodeWithMeSourcePositionModel).fileId)
    return if (this.offset != 0) {
        factory.createPositionByOffset(file, this.offset)
    } else factory.createPosition(file, this.line)
}
