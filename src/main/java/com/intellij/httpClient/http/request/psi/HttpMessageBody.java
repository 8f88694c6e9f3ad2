package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpMessageBody extends HttpRequestMessage {
  @Nullable
  HttpRequestMessageSeparator getRequestMessageSeparator();
}
