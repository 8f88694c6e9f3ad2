/*
 * PSI element for an output file directive; it exposes the path child and reports whether the
 * force sign token is present.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpOutputFileImpl extends HttpRequestCompositeElementImpl implements HttpOutputFile {
  public HttpOutputFileImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitOutputFile(this);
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
  public @Nullable HttpOutputFilePath getOutputFilePath() {
    return PsiTreeUtil.getChildOfType(this, HttpOutputFilePath.class);
  }

  /**
   * True exactly when a FORCE_OUTPUT_FILE_SIGN token is a direct child. Where that token sits
   * relative to the path is not checked.
   */
  @Override
  public boolean isForce() {
    return findChildByType(HttpRequestElementTypes.FORCE_OUTPUT_FILE_SIGN) != null;
  }
}
