/*
 * PSI element grouping request messages. An HttpVisitor gets visitRequestMessagesGroup, and any
 * other visitor the default handling. getRequestMessageList returns the group's direct
 * request-message children in source order. An empty group gives an empty list, and messages
 * nested deeper are not included.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpRequestMessagesGroupImpl extends HttpRequestCompositeElementImpl implements HttpRequestMessagesGroup {
  public HttpRequestMessagesGroupImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequestMessagesGroup(this);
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
  public @NotNull List<HttpRequestMessage> getRequestMessageList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpRequestMessage.class);
  }
}
