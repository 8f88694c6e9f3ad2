// Stand-in for the host IDE's path reference extension: only the members this code calls.
package com.intellij.openapi.paths;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface DynamicContextProvider {
  ExtensionPointName<DynamicContextProvider> EP_NAME = ExtensionPointName.create("com.intellij.dynamicContextProvider");

  /** The offset in the element's text where a path starts, past any placeholder prefix. */
  int getOffset(PsiElement element, int offset, String elementText);
}
