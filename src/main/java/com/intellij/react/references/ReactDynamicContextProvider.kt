/*
 * Moves a path offset past a leading public-URL placeholder so that resolution starts after it.
 */
package com.intellij.react.references

import com.intellij.openapi.paths.DynamicContextProvider
import com.intellij.psi.PsiElement

class ReactDynamicContextProvider : DynamicContextProvider {
  /**
   * For "%PUBLIC_URL%/logo.png" at offset 0 this returns 12. Null or non-matching text keeps the
   * offset.
   */
  override fun getOffset(element: PsiElement?, offset: Int, elementText: String?): Int =
    if (elementText?.startsWith(publicPlaceholder, offset) == true) offset + publicPlaceholder.length else offset
}
