// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;

/**
 * An object literal property: its value is its expression child. Its namespace is that of the object literal: the
 * name of the variable, assignment target or property the literal is the value of.
 */
public interface JSProperty extends JSPsiElementBase, JSInitializerOwner, JSTypeOwner {
  default JSExpression getValue() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }

  @Override
  default JSExpression getInitializerOrStub() {
    return getValue();
  }

  @Override
  default JSQualifiedName getNamespace() {
    PsiElement literal = getParent();
    PsiElement owner = literal == null ? null : literal.getParent();
    if (owner instanceof JSAssignmentExpression) owner = ((JSAssignmentExpression)owner).getDefinitionExpression();
    if (owner instanceof JSArgumentList) owner = owner.getParent();
    if (owner instanceof JSQualifiedNamedElement) return JSQualifiedNameImpl.fromQualifiedName(((JSQualifiedNamedElement)owner).getQualifiedName());
    return null;
  }

  default JSNamespace getJSNamespace() {
    return JSNamedTypeFactory.createNamespace(getNamespace(), JSTypeSource.EMPTY, com.intellij.lang.javascript.psi.types.JSTypeContext.STATIC, false);
  }

  /** What the registered indexing handlers record for this property. */
  default JSElementIndexingData getIndexingData() {
    JSElementIndexingData data = null;
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.EP_NAME.getExtensionList()) {
      data = handler.processAnyProperty(this, data);
    }
    return data;
  }
}
