package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpOutputFile extends HttpRequestCompositeElement {
  @Nullable
  HttpOutputFilePath getOutputFilePath();
}
