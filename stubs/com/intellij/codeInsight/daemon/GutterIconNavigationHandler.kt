// Stand-in for the host IDE's gutter icon click handler: only the members this code calls.
package com.intellij.codeInsight.daemon

import com.intellij.psi.PsiElement
import java.awt.event.MouseEvent

fun interface GutterIconNavigationHandler<T : PsiElement?> {
  fun navigate(event: MouseEvent, element: T)
}
