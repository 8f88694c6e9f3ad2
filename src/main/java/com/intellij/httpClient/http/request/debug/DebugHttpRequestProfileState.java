/*
 * Runs HTTP requests like the ordinary run state, changing only the request executor it builds,
 * which it creates in debug mode. The constructor passes every argument to the parent state
 * unchanged. createRequestExecutor is the only method it overrides.
 */
package com.intellij.httpClient.http.request.debug;

import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.httpClient.http.request.environment.HttpExecutionBlockWithSubstitutor;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.httpClient.http.request.run.HttpRequestRunExecutor;
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState;
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration;
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole;
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The run under the Debug executor: the same run, with its requests executed in debug mode.
 */
public class DebugHttpRequestProfileState extends RunHttpRequestProfileState {
  public DebugHttpRequestProfileState(@NotNull Project project,
                                      @NotNull HttpRequestRunConfiguration.Settings settings,
                                      @NotNull HttpRequestExecutionConfig config,
                                      @NotNull SMTRunnerConsoleProperties properties,
                                      @NotNull HttpRequestVariableRootSubstitutor substitutor) {
    // The settings, execution config, console properties and variable substitutor all stay with
    // the parent state.
    super(project, settings, config, properties, substitutor);
  }

  @Override
  protected HttpRequestRunExecutor createRequestExecutor(@NotNull Project project,
                                                         @NotNull List<HttpExecutionBlockWithSubstitutor> requests,
                                                         @NotNull HttpClientRequestProcessHandler processHandler,
                                                         @NotNull HttpResponseConsole console) {
    // The fourth argument, true, turns on debug mode. The requests, process handler and console go
    // through as given, together with mySettings from the parent.
    return new HttpRequestRunExecutor(project, requests, processHandler, true, console, mySettings);
  }
}
