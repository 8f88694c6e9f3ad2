// Stand-in for the host IDE's whitespace PSI: only the members this code calls.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
