/*
 * PSI element for a request message body. Besides visitor dispatch, it finds an optional message
 * separator child and works out where the message text lies, measured from the body's own start.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.psi.PsiElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpMessageBodyImpl extends HttpRequestCompositeElementImpl implements HttpMessageBody {
  public HttpMessageBodyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitMessageBody(this);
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
  public @Nullable HttpRequestMessageSeparator getRequestMessageSeparator() {
    return PsiTreeUtil.getChildOfType(this, HttpRequestMessageSeparator.class);
  }

  /**
   * Searches siblings from the first child for a MESSAGE_TEXT node. If there is none, the range is
   * empty and sits at the body's end. Otherwise offsets are made relative: a body starting at 100
   * with text at 110 of length 20 gives the range 10 to 30.
   */
  @Override
  public @NotNull TextRange getContentRange() {
    PsiElement text = HttpRequestPsiUtils.getNextSiblingByType(getFirstChild(), HttpRequestElementTypes.MESSAGE_TEXT, false);
    if (text == null) return new TextRange(getTextLength(), getTextLength());
    int start = text.getTextRange().getStartOffset() - getTextRange().getStartOffset();
    return new TextRange(start, start + text.getTextLength());
  }
}
