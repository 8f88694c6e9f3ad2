package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.LineBreakpointTypeModel

/**
 * The host tells breakpoint types apart by their class, so each line type of the back end gets a class of its own
 * from this pool, in the order the back end publishes them.
 */
object BreakpointTypesCollection {
  /**
   * The eight classes are identical on purpose: the host tells types apart only by class, so each
   * back-end line type needs its own.
   */
  private class LineType0(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)
  private class LineType1(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)
  private class LineType2(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)
  private class LineType3(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)
  private class LineType4(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)
  private class LineType5(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)
  private class LineType6(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)
  private class LineType7(project: Project, model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(project, model)

  /**
   * Index i serves the i-th published line type, so the third becomes LineType2. Supporting more
   * types means adding classes here, in the same order.
   */
  val breakpointTypesList: List<(Project, LineBreakpointTypeModel) -> ThinClientLineBreakpointType> =
    listOf(::LineType0, ::LineType1, ::LineType2, ::LineType3, ::LineType4, ::LineType5, ::LineType6, ::LineType7)
}
