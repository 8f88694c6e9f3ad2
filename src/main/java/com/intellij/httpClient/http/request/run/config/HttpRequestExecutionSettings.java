package com.intellij.httpClient.http.request.run.config;

/**
 * Settings of a run that the execution reads.
 */
public interface HttpRequestExecutionSettings {
  /** The debugger requests of the run go through under the Debug executor; null for the default one. */
  String getDebugger();
}
