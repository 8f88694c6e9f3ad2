/*
 * PSI element for a query string. It dispatches visitors, lists its parameters, and delegates
 * getSingleVariable to HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import org.jetbrains.annotations.Nullable;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpQueryImpl extends HttpRequestCompositeElementImpl implements HttpQuery {
  public HttpQueryImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitQuery(this);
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
   * Parameters are the direct HttpQueryParameter children in document order; a query without them
   * gives an empty list.
   */
  @Override
  public @NotNull List<HttpQueryParameter> getQueryParameterList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpQueryParameter.class);
  }

  /**
   * The helper works out the result from this query element; a null return is allowed and callers
   * must handle it.
   */
  @Override
  public @Nullable HttpVariableBase getSingleVariable() {
    return HttpRequestPsiImplUtil.getSingleVariable(this);
  }
}
