package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An output file target; its path is null when missing, and isForce selects replacing.
 */
public interface HttpOutputFile extends HttpRequestCompositeElement {
  @Nullable
  HttpOutputFilePath getOutputFilePath();

  /**
   * Whether the output is written with '>>!', replacing an existing file instead of choosing a new
   * name.
   */
  boolean isForce();
}
