/*
 * PSI implementation of a dynamic variable reference, built on its AST node. accept sends an
 * HttpVisitor to visitDynamicVariableReference and gives any other visitor the base class's
 * handling. The element offers exactly one PSI reference to resolve its name, and it finds its
 * name token by looking among its AST children for the dynamic variable identifier type.
 */
package com.intellij.httpClient.http.request.psi.impl;

import org.jetbrains.annotations.Nullable;

import com.intellij.psi.PsiElement;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.httpClient.http.request.psi.references.HttpDynamicVariablePsiReference;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public class HttpDynamicVariableReferenceImpl extends HttpRequestCompositeElementImpl implements HttpDynamicVariableReference {
  public HttpDynamicVariableReferenceImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitDynamicVariableReference(this);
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
  public PsiReference @NotNull [] getReferences() {
    // Builds a new one-element array with a new reference object on every call, bound to this
    // element.
    return new PsiReference[]{new HttpDynamicVariablePsiReference(this)};
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // Searches only the direct AST children of this node for a DYNAMIC_VARIABLE_IDENTIFIER token.
    ASTNode name = getNode().findChildByType(HttpRequestElementTypes.DYNAMIC_VARIABLE_IDENTIFIER);
    // Returns the token's PSI element, or null when the identifier token is absent.
    return name != null ? name.getPsi() : null;
  }
}
