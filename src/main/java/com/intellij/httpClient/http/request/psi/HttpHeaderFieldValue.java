package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A header value, which may embed variables; getHeaderFieldOption gives null when the option is
 * absent.
 */
public interface HttpHeaderFieldValue extends HttpRequestCompositeElement {
  @NotNull
  List<HttpDynamicVariable> getDynamicVariableList();

  @NotNull
  List<HttpVariable> getVariableList();

  /**
   * The value of a "name=value" option after ';' in the header value, without quotes; for
   * "form-data; name=\"file\"" the option "name" is "file". Option names are compared ignoring case.
   */
  @Nullable
  String getHeaderFieldOption(@NotNull String name);
}
