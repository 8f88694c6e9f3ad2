// Stand-in for the host IDE's CSS resolve extension: only the members this code calls.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

public abstract class CssInclusionContext {
  public static final ExtensionPointName<CssInclusionContext> EP_NAME = ExtensionPointName.create("com.intellij.css.inclusionContext");

  public GlobalSearchScope getGlobalUseScope(PsiFile file) {
    return null;
  }
}
