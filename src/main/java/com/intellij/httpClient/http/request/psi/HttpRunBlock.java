/*
 * Execution block that names an include path or a request, with optional file variable overrides.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpRunBlock extends HttpClientExecutionBlock {
  @Nullable
  HttpIncludeFilePath getIncludeFilePath();

  @Nullable
  HttpRequestName getRequestName();

  @Nullable
  HttpRunBlockOverride getRunBlockOverride();
}
