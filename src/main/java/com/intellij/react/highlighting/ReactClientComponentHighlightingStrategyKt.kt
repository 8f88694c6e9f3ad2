package com.intellij.react.highlighting

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.PsiFile

internal fun PsiFile?.hasClientDirective(): Boolean {
  return this is JSFile && this.pragmaFlags.containsKey("use client")
}
