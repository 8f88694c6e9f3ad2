/*
 * PSI element for one form-urlencoded parameter, with a key child and a value child. Besides
 * giving raw access to those children, it resolves the key and the value to strings through
 * HttpRequestPsiImplUtil.getValue, using a substitutor the caller supplies.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpFormUrlencodedParameterImpl extends HttpRequestCompositeElementImpl implements HttpFormUrlencodedParameter {
  public HttpFormUrlencodedParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFormUrlencodedParameter(this);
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
   * Either child may be absent from the tree, so both getters can return null.
   */
  @Override
  public @Nullable HttpFormUrlencodedParameterKey getFormUrlencodedParameterKey() {
    return PsiTreeUtil.getChildOfType(this, HttpFormUrlencodedParameterKey.class);
  }

  @Override
  public @Nullable HttpFormUrlencodedParameterValue getFormUrlencodedParameterValue() {
    return PsiTreeUtil.getChildOfType(this, HttpFormUrlencodedParameterValue.class);
  }

  /**
   * The key child is passed to the helper as found, even when it is null, and the helper's result
   * is returned without change, so callers must handle a null key. getValue below works the same
   * way on the value child.
   */
  @Override
  public @Nullable String getKey(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getValue(getFormUrlencodedParameterKey(), substitutor);
  }

  @Override
  public @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getValue(getFormUrlencodedParameterValue(), substitutor);
  }
}
