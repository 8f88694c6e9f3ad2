/*
 * PSI element for a request target, split into scheme, host, port, absolute path, query and
 * fragment children. Request-language visitors reach visitRequestTarget, and others get the
 * default handling. Each part getter returns the first direct child of that type, or null when the
 * part is absent. HttpRequestPsiImplUtil.getHttpUrl uses getQuery and getFragment to find where
 * the URL is cut.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.httpClient.http.request.psi.references.HttpRequestWebReference;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestTargetImpl extends HttpRequestCompositeElementImpl implements HttpRequestTarget {
  public HttpRequestTargetImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequestTarget(this);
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
  public @Nullable HttpFragment getFragment() {
    return PsiTreeUtil.getChildOfType(this, HttpFragment.class);
  }

  @Override
  public @Nullable HttpHost getHost() {
    return PsiTreeUtil.getChildOfType(this, HttpHost.class);
  }

  @Override
  public @Nullable HttpPathAbsolute getPathAbsolute() {
    return PsiTreeUtil.getChildOfType(this, HttpPathAbsolute.class);
  }

  @Override
  public @Nullable HttpPort getPort() {
    return PsiTreeUtil.getChildOfType(this, HttpPort.class);
  }

  @Override
  public @Nullable HttpQuery getQuery() {
    return PsiTreeUtil.getChildOfType(this, HttpQuery.class);
  }

  @Override
  public @Nullable HttpScheme getScheme() {
    return PsiTreeUtil.getChildOfType(this, HttpScheme.class);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // Always exactly one reference, built from the target's raw text with no variables filled.
    return new PsiReference[]{new HttpRequestWebReference(this, getText())};
  }
}
