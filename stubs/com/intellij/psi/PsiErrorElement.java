// Stand-in for the host IDE's parse error PSI: only the members this code calls.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
