package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A {{$name}} variable; its expression is null when the text holds none.
 */
public interface HttpDynamicVariable extends HttpVariableBase {
  @Nullable
  HttpDynamicVariableExpr getDynamicVariableExpr();

  /**
   * The variable's name without the leading '$', e.g. "uuid" for {{$uuid}}.
   */
  @Nullable
  String getName();
}
