/*
 * Execution block with a non-null request and the file variables declared alongside it.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpRequestBlock extends HttpClientExecutionBlock {
  @NotNull
  List<HttpFileVariable> getFileVariableList();

  @NotNull
  HttpRequest getRequest();
}
