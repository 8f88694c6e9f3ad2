/*
 * PSI element for one part of a multipart body, built on the content descriptor base rather than
 * the plain composite base. It lists its headers, finds the part's description in its
 * Content-Disposition header, and reaches nested request messages through an optional group child.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpMultipartFieldImpl extends HttpRequestContentDescriptorImpl implements HttpMultipartField {
  public HttpMultipartFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitMultipartField(this);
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
  public @NotNull List<HttpHeaderField> getHeaderFieldList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpHeaderField.class);
  }

  @Override
  public @Nullable HttpRequestMessagesGroup getRequestMessagesGroup() {
    return PsiTreeUtil.getChildOfType(this, HttpRequestMessagesGroup.class);
  }

  /**
   * Returns null when the part has no Content-Disposition header or that header has no value
   * child; the header lookup itself is inherited from the base class.
   */
  @Override
  public @Nullable HttpHeaderFieldValue getMultipartFieldDescription() {
    HttpHeaderField disposition = getHeaderField("Content-Disposition");
    return disposition != null ? disposition.getHeaderFieldValue() : null;
  }

  /**
   * With no group child this returns an immutable empty list, so callers must not add to it.
   */
  @Override
  public @NotNull List<HttpRequestMessage> getRequestMessages() {
    HttpRequestMessagesGroup group = getRequestMessagesGroup();
    return group != null ? group.getRequestMessageList() : List.of();
  }
}
