/*
 * Request message that takes its content from a file path.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpInputFile extends HttpRequestMessage {
  @Nullable
  HttpFilePath getFilePath();
}
