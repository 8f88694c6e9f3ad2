// Stand-in for the host IDE's embedded JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSEmbeddedContent extends PsiElement {
}
