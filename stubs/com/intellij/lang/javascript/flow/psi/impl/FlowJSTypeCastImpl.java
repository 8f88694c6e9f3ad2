// Stand-in for the host IDE's Flow PSI: only the members this code calls.
package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;

public class FlowJSTypeCastImpl extends JSPsiTreeElement implements JSExpression {
  public FlowJSTypeCastImpl(String text) {
    super(text);
  }

  public JSTypeDeclaration getResultType() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSTypeDeclaration.class);
  }
}
