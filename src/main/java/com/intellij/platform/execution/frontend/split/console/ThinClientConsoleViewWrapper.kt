/*
 * Builds a run tab's layout from a backend model around a wrapped console view. Default tabs are
 * registered first. Each model content is then either the local console or a view built from a
 * backend control, placed by tab index and grid position. When the model lists no contents, the
 * base class layout is used instead. A companion-held flags array is shared by all instances and
 * replaced when the breakpoint type check passes.
 */
package com.intellij.platform.execution.frontend.split.console

import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientLineBreakpointType
import com.intellij.ui.content.Content
import com.jetbrains.codeWithMe.model.RunnerLayoutUiModel
import com.jetbrains.rd.ui.bindable.getAction
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientConsoleViewWrapper(delegate: ConsoleView, private val runnerLayoutUiModel: RunnerLayoutUiModel,
                                   private val lifetime: Lifetime) : ConsoleViewWrapperBase(delegate) {
  companion object {
    private var flags: IntArray? = null

    @JvmStatic
    fun setFlags(flags: IntArray?) {
      Companion.flags = flags
    }

    @JvmStatic
    fun getFlags(): IntArray? {
      return flags
    }

    /**
     * Runs once when the companion loads, leaving any array already set and otherwise installing a
     * one-element array.
     */
    init {
      if (getFlags() == null) {
        setFlags(IntArray(1))
      }
    }
  }

  /**
   * Each construction that passes this check swaps the shared array for a fresh two-element one,
   * which every instance then sees.
   */
  init {
    if (ThinClientLineBreakpointType.isInitialized()) {
      setFlags(IntArray(2))
    }
  }

  override fun buildUi(layoutUi: RunnerLayoutUi) {
    // Tab defaults are registered before any content is added in this method.
    for (tab in runnerLayoutUiModel.defaultTabs) {
      layoutUi.defaults.initTabDefaults(tab.index, tab.label, tab.icon?.fromModel())
    }
    if (runnerLayoutUiModel.contents.isEmpty()) {
      super.buildUi(layoutUi)
    }
    else {
      for (model in runnerLayoutUiModel.contents) {
        val content: Content
        // The console itself is shown locally; other contents are built from backend controls
        if (model.id == "ConsoleContent") {
          content = layoutUi.createContent(model.id, component, model.displayName, model.icon?.fromModel(),
                                           preferredFocusableComponent)
          content.setActions(DefaultActionGroup(*createConsoleActions()), "toolbar", component)
        }
        else {
          // Non-console entries without a component are skipped entirely.
          val component = model.component ?: continue
          val viewElement = component.getView(lifetime)
          content = layoutUi.createContent(model.id, viewElement, model.displayName, model.icon?.fromModel(), null)
          val actionGroup = model.actions?.getAction(lifetime)
          if (actionGroup is ActionGroup) {
            content.setActions(actionGroup, "toolbar", viewElement)
          }
        }
        content.isCloseable = model.closable
        // A negative index such as -1 leaves placement to the layout; otherwise the model supplies
        // tab, grid place and minimized state.
        if (model.tabIndex < 0) {
          layoutUi.addContent(content)
        }
        else {
          layoutUi.addContent(content, model.tabIndex, getPlaceInGrid(model.placeInGrid), model.defaultIsMinimized)
        }
      }
      layoutUi.options.setMoveToGridActionEnabled(runnerLayoutUiModel.moveToGridActionEnabled)
    }
  }

  /**
   * Unknown names such as "middle" fall back to center instead of throwing. Since valueOf is
   * case-sensitive, "Center" also falls back.
   */
  private fun getPlaceInGrid(placeInGrid: String): PlaceInGrid {
    return try {
      PlaceInGrid.valueOf(placeInGrid)
    } catch (e: IllegalArgumentException) {
      PlaceInGrid.center
    }
  }
}
