/*
 * PSI element for a file path in an HTTP request file: it sends HttpVisitor instances to their
 * typed callback, shows its own text trimmed as the path, and asks the distribution details
 * service for the path's references.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpFilePathImpl extends HttpRequestCompositeElementImpl implements HttpFilePath {
  public HttpFilePathImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFilePath(this);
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
  public @NotNull String getPresentablePath() {
    return getText().trim();
  }

  /**
   * Builds a fresh list that the service fills in place, then copies it into an array. With no
   * service instance the path has no references and an empty array is returned.
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    HttpRequestPsiDistributionDetailsService service = HttpRequestPsiDistributionDetailsService.getInstance();
    if (service == null) return PsiReference.EMPTY_ARRAY;
    List<PsiReference> references = new ArrayList<>();
    service.putFileReferences(this, references, false);
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
