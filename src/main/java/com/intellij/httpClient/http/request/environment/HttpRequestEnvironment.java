/*
 * Base for a named set of request variables used during execution, plus static entry points for
 * choosing, validating and creating the project's default environment. The static methods look up
 * HttpRequestEnvironmentDistDetailsService and delegate to it. When that service is absent, each
 * returns a neutral value instead: null, false, no action, or the shared empty environment. The
 * empty environment is a private singleton with the empty name, no variables and no value for any
 * variable.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.variables.HttpVariableJsonProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HttpRequestEnvironment implements HttpRequestExecutionEnvironment, HttpVariableJsonProvider {
  @Nls
  public static final String DEFAULT_NAME = HttpClientExecutorBundle.message("default.environment");
  @Nls
  public static final String EMPTY_NAME = HttpClientExecutorBundle.message("no.environment");

  private final String myEnvironmentName;

  protected HttpRequestEnvironment(@NotNull String name) {
    myEnvironmentName = name;
  }

  /**
   * The base implementation supplies no SSL configuration; subclasses may override it to provide
   * one.
   */
  @Nullable
  public SslConfiguration getSslConfiguration() {
    return null;
  }

  @Override
  @NotNull
  public String getEnvironmentName() {
    return myEnvironmentName;
  }

  /**
   * The base implementation lists no variables, and the empty environment inherits this.
   */
  @Override
  @NotNull
  public List<HttpRequestExecutionEnvironment.VariableInfo> getAllVariables() {
    return List.of();
  }

  public static void setDefaultEnvName(@NotNull Project project, @Nullable String envName) {
    // The service lookup may yield null; in that case the name is not stored and no error is
    // raised.
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return;

    distService.setDefaultEnvName(project, envName);
  }

  @Nullable
  @NlsSafe
  public static String getDefaultEnvName(@NotNull Project project) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return null;

    return distService.getDefaultEnvName(project);
  }

  /**
   * With a service present, the context file may influence the answer. Without one, this defers to
   * the project-only overload, which then also returns null.
   */
  @NlsSafe
  @Nullable
  public static String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return getDefaultEnvName(project);

    return distService.getDefaultEnvName(project, contextFile);
  }

  /**
   * Without the service, this defers to getStoredDefault, which itself returns null when the
   * service is missing. The result is then null rather than an exception.
   */
  @Nullable
  public static HttpRequestEnvironment getDefault(@NotNull Project project, @NotNull PsiFile contextFile) throws HttpRequestValidationException {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return getStoredDefault(project, contextFile);

    return distService.getDefault(project, contextFile);
  }

  @Nullable
  @ApiStatus.Internal
  public static HttpRequestEnvironment getStoredDefault(@NotNull Project project, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return null;

    return distService.getStoredDefault(project, contextFile);
  }

  /**
   * Reports a per-project flag that forceNextUsingStored sets and clearForcingToUseStored clears
   * through the service; it returns false when the service is absent.
   */
  @ApiStatus.Internal
  public static boolean isNextForcedToUseStored(@NotNull Project project) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return false;

    return distService.isNextForcedToUseStored(project);
  }

  @ApiStatus.Internal
  public static void clearForcingToUseStored(@NotNull Project project) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return;

    distService.clearForcingToUseStored(project);
  }

  @ApiStatus.Internal
  public static void forceNextUsingStored(@NotNull Project project) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return;

    distService.forceNextUsingStored(project);
  }

  /**
   * Returns false, not true, when the service is missing, so callers treat an unavailable service
   * as having no valid default.
   */
  public static boolean isDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return false;

    return distService.isDefaultEnvironmentValid(project, contextFile);
  }

  @ApiStatus.Internal
  public static boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return false;

    return distService.isStoredDefaultEnvironmentValid(project, contextFile);
  }

  public static void clearDefaultIfInvalid(@NotNull Project project, @NotNull PsiFile contextFile) {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();
    if (distService == null) return;

    distService.clearDefaultIfInvalid(project, contextFile);
  }

  /**
   * Always returns the same shared instance, so callers can compare against it by identity.
   */
  @NotNull
  public static HttpRequestEnvironment empty() {
    return HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;
  }

  /**
   * Unlike the lookups above, this never falls back to null. Without the service, it yields the
   * empty environment whatever name is requested. With the service, the service's result is
   * returned as is.
   */
  @NotNull
  public static HttpRequestEnvironment create(@NotNull Project project, @Nullable String name, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException {
    HttpRequestEnvironmentDistDetailsService distService = HttpRequestEnvironmentDistDetailsService.getInstance();

    HttpRequestEnvironment environment = distService != null ? distService.create(project, name, contextFile) : HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;

    return environment;
  }

  /**
   * Private singleton environment named EMPTY_NAME; the private constructor keeps
   * EMPTY_ENVIRONMENT as its only instance.
   */
  private static class HttpRequestEmptyEnvironment extends HttpRequestEnvironment {
    private static final HttpRequestEmptyEnvironment EMPTY_ENVIRONMENT = new HttpRequestEmptyEnvironment();

    private HttpRequestEmptyEnvironment() {
      super(EMPTY_NAME);
    }

    /**
     * Resolves no variable: every lookup yields null, whatever the name.
     */
    @Override
    @Nullable
    public String getVariableValue(@NotNull String name) {
      return null;
    }
  }
}
