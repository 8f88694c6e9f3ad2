// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface JSTypeWithDeclarations extends JSType {
  Collection<PsiElement> getDeclarations();
}
