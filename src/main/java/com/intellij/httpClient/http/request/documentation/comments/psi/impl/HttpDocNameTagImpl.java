/*
 * PSI of the name tag. It dispatches visitors like the other tags and takes the name from the
 * tag's COMMENT_TEXT child.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class HttpDocNameTagImpl extends HttpDocCommentTagImpl implements HttpDocNameTag {
  public HttpDocNameTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpDocVisitor visitor) {
    visitor.visitNameTag(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpDocVisitor) {
      accept((HttpDocVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @NotNull String getName() {
    // Only a direct COMMENT_TEXT child counts. With none, as on a bare tag line, the name is "",
    // and " a b " comes back as "a b".
    PsiElement text = findChildByType(HttpDocCommentElementTypes.COMMENT_TEXT);
    return text != null ? text.getText().trim() : "";
  }
}
