package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequestBlock extends HttpClientExecutionBlock {
  @NotNull
  List<HttpFileVariable> getFileVariableList();

  @Nullable
  HttpRequest getRequest();
}
