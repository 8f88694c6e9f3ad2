package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A {{name}} variable; name and name token are both null for empty braces, as in {{}}.
 */
public interface HttpVariable extends HttpVariableBase {
  /**
   * The variable's name, e.g. "host" for {{host}}; null when the braces hold nothing.
   */
  @Nullable
  String getName();

  /**
   * The name token, e.g. "host" in {{host}}; null when the braces hold nothing.
   */
  @Nullable
  PsiElement getNameIdentifier();
}
