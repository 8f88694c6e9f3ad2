/*
 * Request URL split into scheme, host, port, absolute path, query and fragment children, any of
 * which may be absent.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpRequestTarget extends HttpRequestCompositeElement {
  @Nullable
  HttpFragment getFragment();

  @Nullable
  HttpHost getHost();

  @Nullable
  HttpPathAbsolute getPathAbsolute();

  @Nullable
  HttpPort getPort();

  @Nullable
  HttpQuery getQuery();

  @Nullable
  HttpScheme getScheme();
}
