package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpImportBlock extends HttpRequestCompositeElement {
  @Nullable
  HttpIncludeFilePath getIncludeFilePath();
}
