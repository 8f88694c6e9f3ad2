/*
 * PSI implementation of a dynamic variable, built on its AST node. accept sends an HttpVisitor to
 * visitDynamicVariable and gives any other visitor the base class's handling. The name is derived
 * by stepping from this element to its expression child, then to the expression's reference, and
 * stripping a leading '$' from the reference text.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpDynamicVariableReference;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableExpr;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpDynamicVariableImpl extends HttpRequestCompositeElementImpl implements HttpDynamicVariable {
  public HttpDynamicVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitDynamicVariable(this);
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
  public @Nullable HttpDynamicVariableExpr getDynamicVariableExpr() {
    // Returns the first direct expression child, or null when the variable has none.
    return PsiTreeUtil.getChildOfType(this, HttpDynamicVariableExpr.class);
  }

  @Override
  public @Nullable String getName() {
    // When the expression is missing, the name is null as well.
    HttpDynamicVariableExpr expr = getDynamicVariableExpr();
    // When the expression exists but has no reference, the name is null too.
    HttpDynamicVariableReference reference = expr != null ? expr.getDynamicVariableReference() : null;
    // trimStart removes one leading "$" if present, so "$uuid" gives "uuid" and "$$x" gives "$x",
    // while text without a "$" is returned unchanged.
    return reference != null ? StringUtil.trimStart(reference.getText(), "$") : null;
  }
}
