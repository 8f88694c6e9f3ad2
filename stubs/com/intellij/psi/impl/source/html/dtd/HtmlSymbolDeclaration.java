// Stand-in for the host IDE's HTML symbols: only the members this code calls.
package com.intellij.psi.impl.source.html.dtd;

import com.intellij.psi.PsiElement;

public interface HtmlSymbolDeclaration extends PsiElement {
}
