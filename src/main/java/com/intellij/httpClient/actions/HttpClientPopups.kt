package com.intellij.httpClient.actions

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup

object HttpClientPopups {
  /** Shows [popup] under the caret of the context's editor, else where the context suggests. */
  @JvmStatic
  fun showInBestPosition(popup: ListPopup, project: Project, dataContext: DataContext) {
    // An editor in the context wins, so the popup opens at the caret and not at the component.
    val editor = dataContext.getData(CommonDataKeys.EDITOR)
    if (editor != null) popup.showInBestPositionFor(editor) else popup.showInBestPositionFor(dataContext)
  }
}
