package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.NotNull;

/**
 * The request name that a run block refers to, as written.
 */
public interface HttpRequestName extends HttpRequestCompositeElement {
  /**
   * The name the run directive refers to, without the leading '#'.
   */
  @NotNull String getName();
}
