/*
 * One header line, whose name and value children may be missing; its name and value text are
 * non-null, and the value is resolved through a variable substitutor.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.NotNull;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import org.jetbrains.annotations.Nullable;

public interface HttpHeaderField extends HttpRequestCompositeElement {
  @Nullable
  HttpHeaderFieldName getHeaderFieldName();

  @Nullable
  HttpHeaderFieldValue getHeaderFieldValue();

  @NotNull String getName();

  @NotNull String getValue(@NotNull HttpRequestVariableSubstitutor substitutor);
}
