package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One part of a multipart body, with its own headers and messages.
 */
public interface HttpMultipartField extends HttpRequestContentDescriptor {
  @NotNull
  List<HttpHeaderField> getHeaderFieldList();

  @Nullable
  HttpRequestMessagesGroup getRequestMessagesGroup();

  /**
   * The value of the part's Content-Disposition header, which names the part and its file.
   */
  @Nullable
  HttpHeaderFieldValue getMultipartFieldDescription();

  /**
   * Empty, never null, when the part has no messages.
   */
  @NotNull List<HttpRequestMessage> getRequestMessages();
}
