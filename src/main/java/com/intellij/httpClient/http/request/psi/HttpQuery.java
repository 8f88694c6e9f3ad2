/*
 * Query of a request target: its parameter list, plus an optional single variable element.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpQuery extends HttpParametersList {
  @NotNull
  List<HttpQueryParameter> getQueryParameterList();

  @Nullable HttpVariableBase getSingleVariable();
}
