/*
 * PSI element for a variable use, named by its VARIABLE_EXPRESSION child. Request-language
 * visitors reach visitVariable, and others get the default handling. getName and getNameIdentifier
 * look up the same child node, one returning its text and the other its PSI. getReferences gives a
 * single HttpVariableReference for the element.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.psi.PsiElement;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.httpClient.http.request.psi.references.HttpVariableReference;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpVariableImpl extends HttpRequestCompositeElementImpl implements HttpVariable {
  public HttpVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitVariable(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) {
      accept((HttpVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @Nullable String getName() {
    // Null when there is no expression child; only the first direct child of that type counts.
    ASTNode expression = getNode().findChildByType(HttpRequestElementTypes.VARIABLE_EXPRESSION);
    return expression != null ? expression.getText() : null;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return new PsiReference[]{new HttpVariableReference(this)};
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(HttpRequestElementTypes.VARIABLE_EXPRESSION);
    return name != null ? name.getPsi() : null;
  }
}
