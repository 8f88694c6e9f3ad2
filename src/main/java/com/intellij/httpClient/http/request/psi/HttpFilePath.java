/*
 * PSI element for a file path written in a request file.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.NotNull;

public interface HttpFilePath extends HttpRequestCompositeElement {
  /**
   * The path as written.
   */
  @NotNull
  String getPresentablePath();
}
