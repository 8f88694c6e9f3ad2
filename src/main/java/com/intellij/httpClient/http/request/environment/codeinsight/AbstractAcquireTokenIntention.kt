/*
 * Runs the token-acquiring action for the auth configuration under the caret. It finds the
 * enclosing auth property, takes the first child of that property's name element, and hands it to
 * AcquireTokenForConfigAction. The action gets the subclass's refresh flag and is run through the
 * editor's data context, as if picked from the intention menu.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

sealed class AbstractAcquireTokenIntention : AbstractHttpRequestEnvironmentAuthConfigIntention() {

  protected abstract val refresh: Boolean

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    val authProperty = findAuthProperty(file, editor) ?: return
    // If the property name has no child element, the intention does nothing and reports nothing.
    val idElement = authProperty.nameElement.firstChild ?: return
    val dataContext = DataManager.getInstance().getDataContext(editor.component)
    ActionUtil.invokeAction(AcquireTokenForConfigAction(idElement, refresh), dataContext, ActionPlaces.INTENTION_MENU, null, null)
  }
}
