package com.intellij.httpClient.actions.copyPaste

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Copies the request at an element of a .http file to the clipboard as a curl command (application service).
 */
interface HttpRequestCopyAsCurlBaseAction {
  /**
   * Decides both the visibility and the enablement of the editor action.
   */
  fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean

  fun invokeAction(project: Project, editor: Editor, element: PsiElement)

  companion object {
    @JvmStatic
    fun getInstance(): HttpRequestCopyAsCurlBaseAction = service()
  }
}
