/*
 * PSI implementation of a dynamic variable expression, built on its AST node. accept sends an
 * HttpVisitor to visitDynamicVariableExpr and gives any other visitor the base class's handling.
 * The reference and the argument list are each found among the direct children on every call, so
 * either can be null in a partly written expression.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpDynamicVariableExprImpl extends HttpRequestCompositeElementImpl implements HttpDynamicVariableExpr {
  public HttpDynamicVariableExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitDynamicVariableExpr(this);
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
  public @Nullable HttpDynamicVariableArgs getDynamicVariableArgs() {
    // Returns the first direct HttpDynamicVariableArgs child, or null when the expression has no
    // arguments.
    return PsiTreeUtil.getChildOfType(this, HttpDynamicVariableArgs.class);
  }

  @Override
  public @Nullable HttpDynamicVariableReference getDynamicVariableReference() {
    // Returns the first direct HttpDynamicVariableReference child, or null when the name is
    // missing.
    return PsiTreeUtil.getChildOfType(this, HttpDynamicVariableReference.class);
  }
}
