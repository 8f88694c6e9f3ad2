/*
 * PSI element for an import block; it dispatches visitors and returns its include file path child,
 * whose own element supplies the path's references.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpImportBlockImpl extends HttpRequestCompositeElementImpl implements HttpImportBlock {
  public HttpImportBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitImportBlock(this);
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
   * Looks only at direct children and takes the first include path it finds, ignoring any later
   * ones.
   */
  @Override
  public @NotNull HttpIncludeFilePath getIncludeFilePath() {
    return PsiTreeUtil.getChildOfType(this, HttpIncludeFilePath.class);
  }
}
