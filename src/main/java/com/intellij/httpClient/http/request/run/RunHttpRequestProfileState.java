/*
 * Runs the execution blocks of an HTTP request run configuration and returns a console plus a
 * process handler for the IDE. Execution clears the environment's forced use of stored values,
 * then picks the console type. A single request gets a single-response console; anything else gets
 * a multi-response console. A listener on the handler turns a non-zero exit code into an error
 * response shown in that console. Each block is paired with the shared substitutor and handed to
 * an executor, which a subclass can replace and which is started before the result is returned.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.environment.HttpExecutionBlockWithSubstitutor;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration;
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole;
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation;
import com.intellij.httpClient.http.request.run.console.single.HttpSingleResponseConsole;
import com.intellij.httpClient.http.request.run.test.HttpMultiResponseConsole;
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class RunHttpRequestProfileState implements RunProfileState {
  private final Project myProject;
  private final HttpRequestExecutionConfig myConfig;
  private final SMTRunnerConsoleProperties myProperties;
  private final HttpRequestVariableRootSubstitutor mySubstitutor;
  protected final @NotNull HttpRequestRunConfiguration.Settings mySettings;

  public RunHttpRequestProfileState(@NotNull Project project,
                                    @NotNull HttpRequestRunConfiguration.Settings settings,
                                    @NotNull HttpRequestExecutionConfig config,
                                    @NotNull SMTRunnerConsoleProperties properties,
                                    @NotNull HttpRequestVariableRootSubstitutor substitutor) {
    myProject = project;
    myConfig = config;
    myProperties = properties;
    mySubstitutor = substitutor;
    mySettings = settings;
  }

  @Override
  public @Nullable ExecutionResult execute(final Executor executor, final @NotNull ProgramRunner<?> runner) throws ExecutionException {
    return execute();
  }

  @ApiStatus.Internal
  public @Nullable ExecutionResult execute() throws ExecutionException {
    // Done before anything runs, so this run does not keep the forced use of stored environment
    // values from an earlier one.
    HttpRequestEnvironment.clearForcingToUseStored(myProject);

    List<HttpClientExecutionBlock> executionBlocks = myConfig.getExecutionBlocks().stream()
      .toList();
    // Takes the request of the first request block, skipping blocks of other kinds; null when none
    // of the blocks is a request.
    HttpRequest firstRequest = executionBlocks.stream().filter(it -> it instanceof HttpRequestBlock).findFirst()
      .map(it -> ((HttpRequestBlock) it).getRequest())
      .orElse(null);
    // True only for exactly one block that is itself a request; one request among other blocks, or
    // several requests, use the multi-response console.
    boolean isSingleResponseConsole = executionBlocks.size() == 1 && firstRequest != null;
    HttpClientRequestProcessHandler processHandler =
      new HttpClientRequestProcessHandler(isSingleResponseConsole && firstRequest.getResponseHandler() != null);

    //create a console when handler is ready for being handled
    HttpResponseConsole console = isSingleResponseConsole
                                  ? new HttpSingleResponseConsole(myProject, myProperties, processHandler, true, firstRequest, mySubstitutor)
                                  : new HttpMultiResponseConsole(myProject, myProperties, processHandler, null);
    // Registered before execution starts, so a fast termination still reaches the console.
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        int exitCode = event.getExitCode();
        // Exit code 0 adds nothing. Exit code 1 shows the cancel message, and any other non-zero
        // code, for example 2, shows the post-process cancel message.
        if (exitCode != 0) {
          String message = exitCode == 1
                           ? RestClientBundle.message("rest.client.request.execute.cancel")
                           : RestClientBundle.message("rest.client.request.execute.cancel.post.process");
          console.setErrorResponse(null, HttpResponsePresentation.createErrorResponse(message));
        }
      }
    });

    // Every block is wrapped with the same substitutor instance held by this state.
    List<HttpExecutionBlockWithSubstitutor> blocksWithSubstitutor =
      ContainerUtil.map(executionBlocks, b -> new HttpExecutionBlockWithSubstitutor(b, mySubstitutor)
    );
    // Execution is started here, before the result is built, so the console may already be
    // receiving output when the result is returned.
    createRequestExecutor(myProject, blocksWithSubstitutor, processHandler, console).startExecution();

    return new DefaultExecutionResult(console.getConsole(), processHandler);
  }

  /**
   * Overridable factory for the executor. The default passes false for the executor's boolean flag
   * along with this state's settings.
   */
  protected HttpRequestRunExecutor createRequestExecutor(@NotNull Project project,
                                                         @NotNull List<HttpExecutionBlockWithSubstitutor> requests,
                                                         @NotNull HttpClientRequestProcessHandler processHandler,
                                                         @NotNull HttpResponseConsole console
  ) {
    return new HttpRequestRunExecutor(project, requests, processHandler, false, console, mySettings);
  }

  @TestOnly
  public HttpRequestVariableRootSubstitutor getSubstitutor() {
    return mySubstitutor;
  }
}
