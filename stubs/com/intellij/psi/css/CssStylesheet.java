// Stand-in for the host IDE's CSS PSI: only the members this code calls.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssStylesheet extends PsiElement {
}
