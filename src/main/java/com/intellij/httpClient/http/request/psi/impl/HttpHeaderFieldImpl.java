/*
 * PSI element for one header field, built from a name child and a value child. It exposes both
 * children and hands the string form of the name, and of the substituted value, to
 * HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpHeaderFieldImpl extends HttpRequestCompositeElementImpl implements HttpHeaderField {
  public HttpHeaderFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitHeaderField(this);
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
   * Both children are the first direct match of their type and may be null. getName and getValue,
   * by contrast, are declared non-null, so callers need no null check on those results.
   */
  @Override
  public @Nullable HttpHeaderFieldName getHeaderFieldName() {
    return PsiTreeUtil.getChildOfType(this, HttpHeaderFieldName.class);
  }

  @Override
  public @Nullable HttpHeaderFieldValue getHeaderFieldValue() {
    return PsiTreeUtil.getChildOfType(this, HttpHeaderFieldValue.class);
  }

  @Override
  public @NotNull String getName() {
    return HttpRequestPsiImplUtil.getName(this);
  }

  @Override
  public @NotNull String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getValue(this, substitutor);
  }
}
