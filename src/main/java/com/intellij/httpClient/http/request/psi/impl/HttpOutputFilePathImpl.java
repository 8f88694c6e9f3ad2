/*
 * PSI element for the path of an output file. It lists the variables inside the path, builds a
 * display path by substituting them, and takes its references from the distribution details
 * service.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpOutputFilePathImpl extends HttpRequestCompositeElementImpl implements HttpOutputFilePath {
  public HttpOutputFilePathImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitOutputFilePath(this);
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
  public @NotNull List<HttpDynamicVariable> getDynamicVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDynamicVariable.class);
  }

  @Override
  public @NotNull List<HttpVariable> getVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpVariable.class);
  }

  /**
   * The helper substitutes through the given substitutor before trimming, so whitespace that a
   * substituted value leaves at either end is trimmed too. The result is declared non-null.
   */
  @Override
  public @NotNull String getPresentablePath(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getValue(this, substitutor).trim();
  }

  /**
   * Without a service instance the path has no references and an empty array is returned.
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    HttpRequestPsiDistributionDetailsService service = HttpRequestPsiDistributionDetailsService.getInstance();
    return service != null ? service.provideOutputFileReferences(this) : PsiReference.EMPTY_ARRAY;
  }
}
