package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpOutputFilePath extends HttpRequestCompositeElement {
  @NotNull
  List<HttpDynamicVariable> getDynamicVariableList();

  @NotNull
  List<HttpVariable> getVariableList();
}
