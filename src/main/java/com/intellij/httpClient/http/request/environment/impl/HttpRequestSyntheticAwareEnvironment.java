package com.intellij.httpClient.http.request.environment.impl;

import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An environment whose variables include synthetic ones (stored auth tokens); these are its others.
 */
public interface HttpRequestSyntheticAwareEnvironment extends HttpRequestExecutionEnvironment {
  /**
   * The environment's variables without the synthetic ones built from stored auth tokens.
   */
  @NotNull
  List<HttpRequestExecutionEnvironment.VariableInfo> getAllNonSyntheticVariables();
}
