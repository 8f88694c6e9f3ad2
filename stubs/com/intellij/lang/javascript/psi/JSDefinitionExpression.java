// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

/** The left side of an assignment `a.b.name = ...`: its namespace is the text before the name. */
public interface JSDefinitionExpression extends JSExpression, JSPsiElementBase, JSInitializerOwner, JSTypeOwner {
  default JSExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  @Override
  default JSQualifiedName getNamespace() {
    String text = getText();
    int dot = text.lastIndexOf('.');
    return dot < 0 ? null : JSQualifiedNameImpl.fromQualifiedName(text.substring(0, dot));
  }

  @Override
  default JSExpression getInitializerOrStub() {
    return getParent() instanceof JSAssignmentExpression ? ((JSAssignmentExpression)getParent()).getROperand() : null;
  }
}
