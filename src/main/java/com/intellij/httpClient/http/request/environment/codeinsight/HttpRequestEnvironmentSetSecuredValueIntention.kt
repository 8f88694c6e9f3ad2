/*
 * Intention for JSON files that lets the user set a secured value at the caret. It is offered only
 * when the caret element lies inside hasCertificatePattern and isSetSecretAvailable accepts it.
 * invoke finds the element at the caret again and hands it to invokeSetSecret. isAvailable also
 * sets the displayed text, so the label exists only after a successful availability check.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiFile

internal class HttpRequestEnvironmentSetSecuredValueIntention : BaseIntentionAction() {

  /**
   * A getter, so the pattern is rebuilt on every access instead of being stored.
   */
  private val securedValuePattern
    get() = PlatformPatterns.psiElement().inside(hasCertificatePattern)

  override fun getFamilyName(): String {
    return RestClientBundle.message("http.request.secrets.intention.family.name")
  }

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean {
    editor ?: return false
    if (file !is JsonFile) return false
    val element = file.findElementAt(editor.caretModel.offset)
    if (element == null || !securedValuePattern.accepts(element)) return false
    if (!isSetSecretAvailable(element)) return false
    // The text names the SSL passphrase as the value being set.
    text = RestClientBundle.message("http.request.secrets.intention.text", RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"))
    return true
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
    editor ?: return
    val element = file.findElementAt(editor.caretModel.offset)
    // The availability checks are not repeated here, so this relies on isAvailable having accepted
    // the same caret position.
    invokeSetSecret(element)
  }

  override fun startInWriteAction(): Boolean = false
}
