/*
 * Mirrors tab selection into the session model: when a tab becomes selected, the id of the
 * additional session tab that wraps the same backend tab is stored as the model's selected tab.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.thinclient.toolWindow.getBeModel

internal class SessionTabSelectionListener(
  private val sessionModel: CodeWithMeDebuggerSessionModel,
) : ContentManagerListener {

  override fun selectionChanged(event: ContentManagerEvent) {
    if (!event.content.isSelected) return
    // If no additional tab matches the selected content, selectedTabId is null and the model's
    // selection is cleared.
    val selectedTabId = sessionModel.additionalSessionTabs.tabs.find { it.beTab == event.content.getBeModel() }?.tabId

    sessionModel.additionalSessionTabs.selectedTab.set(selectedTabId)
  }
}
