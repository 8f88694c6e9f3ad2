/*
 * PSI element for one query parameter, holding an optional key child and an optional value child.
 * A request-language HttpVisitor is routed to its query-parameter callback, and any other visitor
 * gets the default PSI handling. The string getters pass the key or value child through the shared
 * helper in HttpRequestPsiImplUtil, which fills `{{variables}}` and gives null for a missing
 * child.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpQueryParameterImpl extends HttpRequestCompositeElementImpl implements HttpQueryParameter {
  public HttpQueryParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitQueryParameter(this);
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
  public @Nullable HttpQueryParameterKey getQueryParameterKey() {
    return PsiTreeUtil.getChildOfType(this, HttpQueryParameterKey.class);
  }

  @Override
  public @Nullable HttpQueryParameterValue getQueryParameterValue() {
    return PsiTreeUtil.getChildOfType(this, HttpQueryParameterValue.class);
  }

  @Override
  public @Nullable String getKey(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getValue(getQueryParameterKey(), substitutor);
  }

  @Override
  public @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // A parameter without a value child yields null here, not an empty string.
    return HttpRequestPsiImplUtil.getValue(getQueryParameterValue(), substitutor);
  }
}
