/*
 * A PSI node for a script body in an HTTP request file. It sends an HTTP-specific visitor to
 * visitScriptBody and gives any other visitor the generic element handling of the superclass.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpScriptBody;
import com.intellij.httpClient.http.request.psi.HttpVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class HttpScriptBodyImpl extends HttpRequestCompositeElementImpl implements HttpScriptBody {
  public HttpScriptBodyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitScriptBody(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A plain PsiElementVisitor never reaches visitScriptBody.
    if (visitor instanceof HttpVisitor) {
      accept((HttpVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
