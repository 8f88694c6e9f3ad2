/*
 * Path that output is written to, listing the variables written in it; its presentable path is
 * built through a variable substitutor and is non-null.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpOutputFilePath extends HttpRequestCompositeElement {
  @NotNull
  List<HttpDynamicVariable> getDynamicVariableList();

  @NotNull
  List<HttpVariable> getVariableList();

  @NotNull String getPresentablePath(@NotNull HttpRequestVariableSubstitutor substitutor);
}
