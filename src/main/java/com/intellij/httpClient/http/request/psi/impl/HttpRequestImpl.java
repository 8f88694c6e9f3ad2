/*
 * PSI element for a single HTTP request, with header lookups inherited from the content-descriptor
 * base. Request-language visitors reach visitRequest, and others get the default handling. Each
 * part getter returns the first direct child of its type, or null, and the list getters return all
 * direct children in source order. getHttpMethod and getHttpUrl give the method text with a
 * default and the target URL with variables filled through HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestImpl extends HttpRequestContentDescriptorImpl implements HttpRequest {
  public HttpRequestImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequest(this);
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
  public @NotNull List<HttpDifferenceFile> getDifferenceFileList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDifferenceFile.class);
  }

  @Override
  public @NotNull List<HttpHeaderField> getHeaderFieldList() {
    // This list is what the inherited getHeaderField and getMimeType search, so header order here
    // decides which of two same-named fields is found.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpHeaderField.class);
  }

  @Override
  public @Nullable HttpMethod getMethod() {
    return PsiTreeUtil.getChildOfType(this, HttpMethod.class);
  }

  @Override
  public @Nullable HttpOutputFile getOutputFile() {
    return PsiTreeUtil.getChildOfType(this, HttpOutputFile.class);
  }

  @Override
  public @Nullable HttpPreRequestHandler getPreRequestHandler() {
    return PsiTreeUtil.getChildOfType(this, HttpPreRequestHandler.class);
  }

  @Override
  public @Nullable HttpRequestBody getRequestBody() {
    return PsiTreeUtil.getChildOfType(this, HttpRequestBody.class);
  }

  @Override
  public @Nullable HttpRequestTarget getRequestTarget() {
    return PsiTreeUtil.getChildOfType(this, HttpRequestTarget.class);
  }

  @Override
  public @Nullable HttpResponseHandler getResponseHandler() {
    return PsiTreeUtil.getChildOfType(this, HttpResponseHandler.class);
  }

  @Override
  public @NotNull String getHttpMethod() {
    HttpMethod method = getMethod();
    return method != null ? method.getText() : "GET";
  }

  @Override
  public @Nullable String getHttpUrl(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getHttpUrl(this, substitutor);
  }
}
