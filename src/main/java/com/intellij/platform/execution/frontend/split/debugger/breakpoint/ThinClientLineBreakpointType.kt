/*
 * Provides a debugger line breakpoint type on the frontend, built from a LineBreakpointTypeModel
 * whose id and title become the type's identity. Model icons are converted once per instance, and
 * each icon getter returns that icon or falls back to the platform default. Placement checks and
 * property creation are refused here, while condition editing goes to
 * ThinClientBreakpointConditionEditorsProvider. The companion keeps a static flag that it switches
 * on during its own initialization.
 */
package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.execution.frontend.split.debugger.ThinClientBreakpointConditionEditorsProvider
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.jetbrains.codeWithMe.model.LineBreakpointTypeModel
import com.jetbrains.rd.ui.icons.fromModel
import javax.swing.Icon

abstract class ThinClientLineBreakpointType(
  val project: Project,
  val model: LineBreakpointTypeModel
) : XLineBreakpointType<ThinClientBreakpointProperties>(model.id, model.title) {
  /**
   * Each icon is null when the model omits it, and conversion happens once here rather than on
   * every getter call.
   */
  private val enabledIcon = model.enabledIcon?.let { it.fromModel() }
  private val disabledIcon = model.disabledIcon?.let { it.fromModel() }
  private val suspendNoneIcon = model.suspendNoneIcon?.let { it.fromModel() }
  private val mutedEnabledIcon = model.mutedEnabledIcon?.let { it.fromModel() }
  private val mutedDisabledIcon = model.mutedDisabledIcon?.let { it.fromModel() }
  private val pendingIcon = model.pendingIcon?.let { it.fromModel() }
  private val inactiveDependentIcon = model.inactiveDependentIcon?.let { it.fromModel() }
  private val temporaryIcon = model.temporaryIcon?.let { it.fromModel() }

  override fun getEnabledIcon(): Icon =
    enabledIcon ?: super.getEnabledIcon()

  override fun getDisabledIcon(): Icon =
    disabledIcon ?: super.getDisabledIcon()

  override fun getSuspendNoneIcon(): Icon =
    suspendNoneIcon ?: super.getSuspendNoneIcon()

  override fun getMutedEnabledIcon(): Icon =
    mutedEnabledIcon ?: super.getMutedEnabledIcon()

  override fun getMutedDisabledIcon(): Icon =
    mutedDisabledIcon ?: super.getMutedDisabledIcon()

  /**
   * Unlike the other getters, this one has no fallback, so a model without a pending icon yields
   * null.
   */
  override fun getPendingIcon(): Icon? =
    pendingIcon

  override fun getInactiveDependentIcon(): Icon =
    inactiveDependentIcon ?: super.getInactiveDependentIcon()

  override fun getTemporaryIcon(): Icon =
    temporaryIcon ?: super.getTemporaryIcon()

  override fun isSuspendThreadSupported(): Boolean = model.isSuspendThreadSupported()

  override fun createBreakpointProperties(file: VirtualFile, line: Int): ThinClientBreakpointProperties? = null

  /**
   * Returning false means this type never accepts a new breakpoint through the local placement
   * check.
   */
  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean = false

  override fun getEditorsProvider(
    breakpoint: XLineBreakpoint<ThinClientBreakpointProperties>,
    project: Project
  ): XDebuggerEditorsProvider {
    // Each call builds a new provider bound to the given breakpoint.
    return ThinClientBreakpointConditionEditorsProvider(project, breakpoint)
  }

  companion object {
    /**
     * Starts false, and this initializer runs before the init block below because it is declared
     * first.
     */
    private var initialized = false

    // The flag is set once when the class is loaded.
    init {
      // On the first run the flag is still false, so needsInitialization returns true and the flag
      // ends up true.
      if (needsInitialization()) {
        setInitialized(true)
      }
    }

    @JvmStatic
    fun setInitialized(value: Boolean) {
      initialized = value
    }

    @JvmStatic
    fun isInitialized(): Boolean {
      return initialized
    }

    @JvmStatic
    fun needsInitialization(): Boolean {
      return !isInitialized()
    }
  }
}
