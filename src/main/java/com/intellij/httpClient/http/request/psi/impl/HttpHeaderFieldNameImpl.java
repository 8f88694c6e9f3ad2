/*
 * PSI element for the name of a header field, adding nothing beyond visitor dispatch.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class HttpHeaderFieldNameImpl extends HttpRequestCompositeElementImpl implements HttpHeaderFieldName {
  public HttpHeaderFieldNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitHeaderFieldName(this);
  }

  /**
   * An HttpVisitor gets visitHeaderFieldName; any other visitor is passed to the base class accept
   * unchanged.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) {
      accept((HttpVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
