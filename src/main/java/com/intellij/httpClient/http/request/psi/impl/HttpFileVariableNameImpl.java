/*
 * PSI element for the name part of a file variable; it dispatches visitors and takes its
 * references entirely from the distribution details service.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public class HttpFileVariableNameImpl extends HttpRequestCompositeElementImpl implements HttpFileVariableName {
  public HttpFileVariableNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFileVariableName(this);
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
   * The service supplies the reference array. When no service instance is available the name
   * resolves to nothing and an empty array is returned.
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    HttpRequestPsiDistributionDetailsService service = HttpRequestPsiDistributionDetailsService.getInstance();
    return service != null ? service.provideFileVariableInRunOverrideReferences(this) : PsiReference.EMPTY_ARRAY;
  }
}
