/*
 * PSI element listing the arguments of a dynamic variable expression.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpDynamicVariableArgs extends HttpRequestCompositeElement {
  @NotNull
  List<HttpDynamicVariableArg> getDynamicVariableArgList();
}
