package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpDynamicVariable extends HttpVariableBase {
  @Nullable
  HttpDynamicVariableExpr getDynamicVariableExpr();
}
