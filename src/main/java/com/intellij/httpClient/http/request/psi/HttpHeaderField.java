package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpHeaderField extends HttpRequestCompositeElement {
  @Nullable
  HttpHeaderFieldName getHeaderFieldName();

  @Nullable
  HttpHeaderFieldValue getHeaderFieldValue();
}
