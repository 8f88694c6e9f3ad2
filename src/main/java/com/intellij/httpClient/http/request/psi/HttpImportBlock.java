/*
 * Block whose include file path child is declared non-null.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.NotNull;

public interface HttpImportBlock extends HttpRequestCompositeElement {
  @NotNull
  HttpIncludeFilePath getIncludeFilePath();
}
