/*
 * Base for intentions offered on auth configurations in HTTP environment files. The public
 * isAvailable rejects files whose name is not in ENV_FILE_NAMES. It then requires the caret to sit
 * inside a property accepted by isAuthProperty, and leaves the final decision to the subclass.
 * findAuthProperty is shared with the subclasses' invoke, so availability and execution resolve
 * the same property.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentInputFilter
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parents

sealed class AbstractHttpRequestEnvironmentAuthConfigIntention : BaseIntentionAction() {

  override fun getText(): String = familyName
  /**
   * The subclasses shown run IDE actions instead of editing PSI, so no write action is opened
   * around invoke.
   */
  override fun startInWriteAction(): Boolean = false

  protected abstract fun isAvailable(authProperty: JsonProperty): Boolean

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    if (!HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES.contains(file.name)) return false
    val authProperty = findAuthProperty(file, editor) ?: return false
    return isAvailable(authProperty)
  }

  protected fun findAuthProperty(file: PsiFile, editor: Editor): JsonProperty? {
    // parents(true) starts at the caret element itself and climbs to the file. When the caret is
    // past the last element, the sequence is empty.
    val topmostParent = file.findElementAt(editor.caretModel.offset)?.parents(true) ?: emptySequence()
    // The nearest enclosing auth property wins, so a caret deep inside the auth object's values
    // still finds it.
    return topmostParent.firstOrNull { it is JsonProperty && isAuthProperty(it) } as? JsonProperty
  }
}
