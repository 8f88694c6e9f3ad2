package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpVariable extends HttpVariableBase {
  /**
   * The variable's name, e.g. "host" for {{host}}; null when the braces hold nothing.
   */
  @Nullable
  String getName();
}
