package com.intellij.httpClient.http.request.run.config;

/**
 * What a run configuration runs: every block of its file, or one block.
 */
public enum HttpRequestRunType {
  /**
   * What the editor sets when no request is named.
   */
  ALL_IN_FILE,
  /**
   * The block is named by identifier or by 1-based index.
   */
  SINGLE_REQUEST
}
