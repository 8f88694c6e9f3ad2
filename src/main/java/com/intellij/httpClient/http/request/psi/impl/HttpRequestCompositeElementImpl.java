/*
 * Common base of the request-language PSI classes: each wraps one AST node through
 * ASTWrapperPsiElement and carries the language's composite element interface.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpRequestCompositeElementImpl extends ASTWrapperPsiElement implements HttpRequestCompositeElement {
  public HttpRequestCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
