// Stand-in for the host IDE's injection hosts: only the members this code calls.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
}
