/*
 * Named reference element of a dynamic variable, whose name token may be missing.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

import com.intellij.psi.PsiElement;

public interface HttpDynamicVariableReference extends HttpRequestNamedReferenceElement {

  /**
   * The name token after the '$'.
   */
  @Nullable
  PsiElement getNameIdentifier();
}
