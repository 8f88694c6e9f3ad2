/*
 * Common type of query and form parameters: the key and the value are each read through a variable
 * substitutor, and either may be null.
 */
package com.intellij.httpClient.http.request.psi;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;

public interface HttpKeyValueElement extends HttpRequestCompositeElement {

  @Nullable String getKey(@NotNull HttpRequestVariableSubstitutor substitutor);

  @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor);
}
