/*
 * PSI element grouping a request with the file variables declared in its block. Request-language
 * visitors reach visitRequestBlock, and others get the default handling. getFileVariableList
 * returns the block's direct file-variable children in order. getRequest returns the first direct
 * request child, and only direct children are searched.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpRequestBlockImpl extends HttpRequestCompositeElementImpl implements HttpRequestBlock {
  public HttpRequestBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequestBlock(this);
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
  public @NotNull List<HttpFileVariable> getFileVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpFileVariable.class);
  }

  @Override
  public @NotNull HttpRequest getRequest() {
    return PsiTreeUtil.getChildOfType(this, HttpRequest.class);
  }
}
