/*
 * PSI implementation of a dynamic variable argument, built on its AST node. accept sends an
 * HttpVisitor to visitDynamicVariableArg and gives any other visitor the base class's handling.
 * The argument's value is not held in this element; it is computed from the element by the
 * top-level Kotlin function parameterValue.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValueKt;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpDynamicVariableArgImpl extends HttpRequestCompositeElementImpl implements HttpDynamicVariableArg {
  public HttpDynamicVariableArgImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable HttpClientDynamicVariableValue.ParameterValue getValue() {
    // Delegates to parameterValue with this element, so the result follows the element's current
    // text.
    return HttpClientDynamicVariableValueKt.parameterValue(this);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitDynamicVariableArg(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any visitor other than an HttpVisitor gets the base PsiElement handling.
    if (visitor instanceof HttpVisitor) {
      accept((HttpVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
