// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

public interface JSReferenceList extends JSElement {
  default JSReferenceListMember[] getMembers() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSReferenceListMember.class).toArray(new JSReferenceListMember[0]);
  }

  default String[] getReferenceTexts() {
    return java.util.Arrays.stream(getMembers()).map(JSReferenceListMember::getReferenceText).toArray(String[]::new);
  }

  default com.intellij.lang.javascript.psi.JSExpression[] getExpressions() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, com.intellij.lang.javascript.psi.JSExpression.class)
      .toArray(com.intellij.lang.javascript.psi.JSExpression.EMPTY_ARRAY);
  }
}
