/*
 * PSI of the connection timeout tag. It sends HTTP doc visitors to visitConnectionTimeoutTag and
 * lets every other visitor take the inherited accept.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocConnectionTimeoutTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class HttpDocConnectionTimeoutTagImpl extends HttpDocTimeoutTagImpl implements HttpDocConnectionTimeoutTag {
  public HttpDocConnectionTimeoutTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpDocVisitor visitor) {
    visitor.visitConnectionTimeoutTag(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The type check keeps a plain PsiElementVisitor from being cast; such a visitor gets the
    // parent's accept instead.
    if (visitor instanceof HttpDocVisitor) {
      accept((HttpDocVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
