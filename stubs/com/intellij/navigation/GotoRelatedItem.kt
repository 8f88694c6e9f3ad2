// Stand-in for the host IDE's related items ("Go to Related"): only the members this code calls.
package com.intellij.navigation

import com.intellij.psi.PsiElement

open class GotoRelatedItem(val element: PsiElement?, val group: String) {
  /**
   * Does nothing here; the IDE's item navigates to its element.
   */
  open fun navigate() {}

  open fun getCustomName(): String? = null
}
