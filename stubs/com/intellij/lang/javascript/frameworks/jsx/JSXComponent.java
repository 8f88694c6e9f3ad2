// Stand-in for the host IDE's JSX support: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface JSXComponent {
  Collection<? extends PsiElement> getElements();

  JSRecordType getProps();
}
