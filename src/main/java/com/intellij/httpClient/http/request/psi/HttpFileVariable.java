/*
 * Named element declaring a file variable; its name and value children may be missing.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpFileVariable extends HttpRequestNamedElement {
  @Nullable
  HttpFileVariableName getFileVariableName();

  @Nullable
  HttpFileVariableValue getFileVariableValue();
}
