/*
 * PSI element for a run block, with optional children for an include file path, a request name and
 * a variable override. Request-language visitors reach visitRunBlock, and others get the default
 * handling. Each getter returns the first direct child of its type or null. When resolving
 * override names, HttpRequestIncludeUtil tries the include path before the request name.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRunBlockImpl extends HttpRequestCompositeElementImpl implements HttpRunBlock {
  public HttpRunBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRunBlock(this);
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
  public @Nullable HttpIncludeFilePath getIncludeFilePath() {
    return PsiTreeUtil.getChildOfType(this, HttpIncludeFilePath.class);
  }

  @Override
  public @Nullable HttpRequestName getRequestName() {
    return PsiTreeUtil.getChildOfType(this, HttpRequestName.class);
  }

  @Override
  public @Nullable HttpRunBlockOverride getRunBlockOverride() {
    return PsiTreeUtil.getChildOfType(this, HttpRunBlockOverride.class);
  }
}
