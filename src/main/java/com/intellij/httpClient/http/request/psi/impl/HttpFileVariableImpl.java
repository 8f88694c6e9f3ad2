/*
 * PSI element for a file variable declaration, holding a name child and a value child. It
 * dispatches visitors and finds each child among its direct children only, so either getter can
 * return null.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpFileVariableImpl extends HttpRequestCompositeElementImpl implements HttpFileVariable {
  public HttpFileVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFileVariable(this);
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

  /**
   * Takes the first direct child of the name type and does not search deeper descendants; the
   * value getter below follows the same rule.
   */
  @Override
  public @Nullable HttpFileVariableName getFileVariableName() {
    return PsiTreeUtil.getChildOfType(this, HttpFileVariableName.class);
  }

  @Override
  public @Nullable HttpFileVariableValue getFileVariableValue() {
    return PsiTreeUtil.getChildOfType(this, HttpFileVariableValue.class);
  }
}
