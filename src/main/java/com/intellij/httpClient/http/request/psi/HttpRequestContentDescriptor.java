package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared by requests and multipart fields: parts with headers and a body.
 */
public interface HttpRequestContentDescriptor extends HttpRequestCompositeElement {
  /**
   * Empty, never null, when there are no headers; getHeaderField returns null when no name
   * matches.
   */
  @NotNull
  List<HttpHeaderField> getHeaderFieldList();

  /**
   * The first header field with the given name, compared ignoring case.
   */
  @Nullable
  HttpHeaderField getHeaderField(@NotNull String name);

  @Nullable String getMimeType();
}
