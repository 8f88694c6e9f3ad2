package com.intellij.httpClient.jsonPath

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiFile

/** The `.http` file itself, or the one that [file] is injected into (a request body); null for other files. */
internal fun retrieveHostHttpFile(file: PsiFile): HttpRequestPsiFile? =
  (InjectedLanguageManager.getInstance(file.project).getInjectionHost(file)?.containingFile ?: file) as? HttpRequestPsiFile
