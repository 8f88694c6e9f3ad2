package com.intellij.httpClient.http.request;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment a request runs in: its name and its variables.
 */
public interface HttpRequestExecutionEnvironment {
  @NotNull
  String getEnvironmentName();

  @NotNull
  List<VariableInfo> getAllVariables();

  @Nullable
  String getVariableValue(@NotNull String name);

  /**
   * A variable; synthetic ones do not stand in an environment file (e.g. secrets).
   */
  record VariableInfo(@NotNull String name, @Nullable String value, boolean isPrivate, boolean isSynthetic) {
    /**
     * Variables made with this constructor are never synthetic; only the four-argument form can
     * mark one so.
     */
    public VariableInfo(@NotNull String name, @Nullable String value, boolean isPrivate) {
      this(name, value, isPrivate, false);
    }
  }
}
