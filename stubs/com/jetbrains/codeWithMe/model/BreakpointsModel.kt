// Stand-in for the host IDE's protocol model of remote breakpoints: only the members this code calls. The side that
// plays the back end publishes breakpoint types and answers which types fit a line.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.reactive.ViewableList

open class BreakpointTypeModelBase(val id: String, val title: String)

class LineBreakpointTypeModel(
  id: String,
  title: String,
  private val isSuspendThreadSupported: Boolean = false,
  val enabledIcon: IconModel? = null,
  val disabledIcon: IconModel? = null,
  val suspendNoneIcon: IconModel? = null,
  val mutedEnabledIcon: IconModel? = null,
  val mutedDisabledIcon: IconModel? = null,
  val pendingIcon: IconModel? = null,
  val inactiveDependentIcon: IconModel? = null,
  val temporaryIcon: IconModel? = null,
) : BreakpointTypeModelBase(id, title) {
  fun isSuspendThreadSupported(): Boolean = isSuspendThreadSupported
}

data class CanPutAtArgs(val fileId: RdFileId, val line: Int)

class CWMLineBreakpointModel(val line: Int)

class CodeWithMeBreakpointsModel {
  val breakpointTypes = ViewableList<BreakpointTypeModelBase>()
  /** The ids of the breakpoint types that fit a line. */
  val getCanPutAtTypes = RdCall<CanPutAtArgs, List<String>>()
}
