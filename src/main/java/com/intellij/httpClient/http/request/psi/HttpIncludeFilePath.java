/*
 * Include path whose presentable form is its text with surrounding whitespace trimmed, e.g. "
 * lib.http " gives "lib.http".
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.NotNull;

public interface HttpIncludeFilePath extends HttpRequestCompositeElement {
  /** The path as written. */
  default @NotNull String getPresentablePath() {
    return getText().trim();
  }
}
