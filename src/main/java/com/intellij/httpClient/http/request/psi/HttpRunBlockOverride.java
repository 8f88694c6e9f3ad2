/*
 * List of file variable declarations attached to a run block.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpRunBlockOverride extends HttpRequestCompositeElement {
  @NotNull
  List<HttpFileVariable> getFileVariableList();
}
