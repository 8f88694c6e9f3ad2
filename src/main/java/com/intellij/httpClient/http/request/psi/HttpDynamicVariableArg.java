package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue;
import org.jetbrains.annotations.Nullable;

/**
 * One argument inside the argument list of a dynamic variable.
 */
public interface HttpDynamicVariableArg extends HttpRequestCompositeElement {
  /** The value the argument is written as; null for a number out of range. */
  @Nullable HttpClientDynamicVariableValue.ParameterValue getValue();
}
