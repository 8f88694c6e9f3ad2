// Stand-in for the host IDE's language injection: only the members this code calls. An injected file is a file of
// another language made from the text of a host element of a file, and knows its host.
package com.intellij.lang.injection

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory

class InjectedLanguageManager private constructor(private val project: Project) {
  fun getInjectionHost(file: PsiFile): PsiElement? = file.getUserData(HOST_KEY)

  /** The file of [language] injected into [host]: the host's injectors choose the language, here the caller names it. */
  fun injectInto(host: PsiElement, language: Language): PsiFile =
    PsiFileFactory.getInstance(project).createFileFromText(language, host.text).also { it.putUserData(HOST_KEY, host) }

  companion object {
    private val HOST_KEY = Key.create<PsiElement>("injection.host")

    @JvmStatic
    fun getInstance(project: Project): InjectedLanguageManager = InjectedLanguageManager(project)
  }
}
