// Stand-in for the host IDE's comment PSI: only the members this code calls.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
  com.intellij.psi.tree.@org.jetbrains.annotations.NotNull IElementType getTokenType();
}
