/*
 * Key-value element of a query, whose key and value children may be missing.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpQueryParameter extends HttpKeyValueElement {
  @Nullable
  HttpQueryParameterKey getQueryParameterKey();

  @Nullable
  HttpQueryParameterValue getQueryParameterValue();
}
