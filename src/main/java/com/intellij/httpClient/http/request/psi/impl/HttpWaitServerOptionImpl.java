/*
 * PSI element for a wait-server option, found as a child of a message separator, with no accessors
 * of its own. An HttpVisitor gets visitWaitServerOption, and any other visitor falls back to the
 * default PSI handling.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class HttpWaitServerOptionImpl extends HttpRequestCompositeElementImpl implements HttpWaitServerOption {
  public HttpWaitServerOptionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitWaitServerOption(this);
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
}
