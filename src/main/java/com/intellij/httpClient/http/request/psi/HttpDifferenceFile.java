/*
 * PSI element whose file path child may be absent.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpDifferenceFile extends HttpRequestCompositeElement {
  @Nullable
  HttpFilePath getFilePath();
}
