/*
 * Intention offered on any auth property of an environment file, since isAvailable(authProperty)
 * accepts every property the base class finds. Invoking it runs the registered
 * "HTTPClient.ClearBrowserCookies" action through the editor's data context, placed as the
 * intention menu.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.ide.DataManager
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class HttpRequestEnvironmentClearBrowserCookiesIntention : AbstractHttpRequestEnvironmentAuthConfigIntention() {
  override fun isAvailable(authProperty: JsonProperty): Boolean = true
  /**
   * The action runs the same way whichever auth property the caret is in, and only the editor's
   * data context is passed to it.
   */
  override fun invoke(project: Project, editor: Editor, file: PsiFile?) {
    val dataContext = DataManager.getInstance().getDataContext(editor.component)
    ActionUtil.invokeAction(ActionManager.getInstance().getAction("HTTPClient.ClearBrowserCookies"), dataContext, ActionPlaces.INTENTION_MENU, null, null)
  }
  override fun getFamilyName(): String = RestClientBundle.message("http.client.auth.clear.browser.cookies")
}
