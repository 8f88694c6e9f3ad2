/*
 * Expression of a dynamic variable: a name reference and an argument list, each possibly absent.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpDynamicVariableExpr extends HttpRequestCompositeElement {
  @Nullable
  HttpDynamicVariableArgs getDynamicVariableArgs();

  @Nullable
  HttpDynamicVariableReference getDynamicVariableReference();
}
