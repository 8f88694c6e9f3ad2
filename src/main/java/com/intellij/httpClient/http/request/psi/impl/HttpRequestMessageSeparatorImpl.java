/*
 * PSI element for the separator between request messages, which may carry a wait-server option.
 * Request-language visitors reach visitRequestMessageSeparator, and others get the default
 * handling. getWaitServerOption returns the first direct wait-server-option child, or null when
 * there is none.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestMessageSeparatorImpl extends HttpRequestCompositeElementImpl implements HttpRequestMessageSeparator {
  public HttpRequestMessageSeparatorImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequestMessageSeparator(this);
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
  public @Nullable HttpWaitServerOption getWaitServerOption() {
    return PsiTreeUtil.getChildOfType(this, HttpWaitServerOption.class);
  }
}
