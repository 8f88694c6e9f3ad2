/*
 * PSI element for a request's name, exposing the name as plain text along with the references it
 * carries. Request-language visitors reach visitRequestName, and others get the default handling.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class HttpRequestNameImpl extends HttpRequestCompositeElementImpl implements HttpRequestName {
  public HttpRequestNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequestName(this);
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
  public @NotNull String getName() {
    // One leading `#` is removed if the text starts with it, then surrounding whitespace is
    // removed, so `#login ` gives `login`.
    return StringUtil.trimStart(getText(), "#").trim();
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    HttpRequestPsiDistributionDetailsService service = HttpRequestPsiDistributionDetailsService.getInstance();
    // When the details service is unavailable, the name has no references.
    return service != null ? service.provideRequestNameReferences(this) : PsiReference.EMPTY_ARRAY;
  }
}
