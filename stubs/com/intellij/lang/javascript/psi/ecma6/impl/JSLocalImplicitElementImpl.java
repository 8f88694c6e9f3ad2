// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.psi.PsiElement;

public class JSLocalImplicitElementImpl extends JSImplicitElementImpl {
  public JSLocalImplicitElementImpl(String name, JSType type, PsiElement provider, JSImplicitElement.Type kind) {
    super(new Builder(name, provider).setJSType(type).setType(kind));
  }
}
