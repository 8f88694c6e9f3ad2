/*
 * Tags each breakpoint condition editor's document with the back end's id for the breakpoint, kept
 * in the document's user data. Code that has only the document reads it back through
 * getBreakpointId.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientBreakpointHost
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.jetbrains.rd.platform.util.userData

/**
 * Editors of a breakpoint's condition: their documents also carry the id by which the back end knows the breakpoint.
 */
internal class ThinClientBreakpointConditionEditorsProvider(
  private val project: Project,
  private val breakpoint: XLineBreakpoint<ThinClientBreakpointProperties>,
) : ThinClientEditorsProviderBase(Kind.BreakpointCondition) {

  override fun putAdditionalInfo(document: Document) {
    // The host may give no id, and then the stored value is null.
    document.conditionBreakpointId = ThinClientBreakpointHost.getInstance(project).getBreakpointId(breakpoint)
  }

  companion object {
    /**
     * The delegate keeps the value in the document's own user data. Because it is private, only
     * this companion can set or read it.
     */
    private var Document.conditionBreakpointId: Int? by userData()

    /**
     * Gives null for any document this provider never tagged.
     */
    fun getBreakpointId(document: Document): Int? = document.conditionBreakpointId
  }
}
