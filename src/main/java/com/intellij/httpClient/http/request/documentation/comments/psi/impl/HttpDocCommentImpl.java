/*
 * PSI of a doc comment. It lists its tag children and reports its own node's element type as its
 * comment token type.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTag;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpDocCommentImpl extends ASTWrapperPsiElement implements HttpDocComment {
  public HttpDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull List<HttpDocCommentTag> getTags() {
    // Returns only direct children, in document order; tags nested deeper are not searched.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDocCommentTag.class);
  }

  @Override
  public @NotNull IElementType getTokenType() {
    return getNode().getElementType();
  }
}
