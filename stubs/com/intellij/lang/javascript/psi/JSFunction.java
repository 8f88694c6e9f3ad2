// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public interface JSFunction extends JSFunctionItem, JSPsiElementBase, JSExecutionScope, JSAttributeListOwner {
  enum FunctionKind { SIMPLE, CONSTRUCTOR }

  default boolean isConstructor() {
    return "constructor".equals(getName());
  }

  /** The written return type: a type child of the function itself. */
  default PsiElement getReturnTypeElement() {
    return PsiTreeUtil.getChildOfType(this, com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration.class);
  }

  /** The parameters: the parameter children, in order. */
  @Override
  default JSParameterListElement[] getParameters() {
    List<JSParameterListElement> parameters = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof JSParameterListElement) parameters.add((JSParameterListElement)child);
      if (child instanceof JSParameterList) parameters.addAll(PsiTreeUtil.getChildrenOfTypeAsList(child, JSParameterListElement.class));
    }
    return parameters.toArray(new JSParameterListElement[0]);
  }

  default JSParameterList getParameterList() {
    return PsiTreeUtil.getChildOfType(this, JSParameterList.class);
  }

  /** The body block, if the body is one. */
  default JSBlockStatement getBlock() {
    return PsiTreeUtil.getChildOfType(this, JSBlockStatement.class);
  }

  /**
   * Always false here, so a get accessor counts as a plain function, unlike the real method.
   */
  default boolean isGetProperty() {
    return false;
  }
}
