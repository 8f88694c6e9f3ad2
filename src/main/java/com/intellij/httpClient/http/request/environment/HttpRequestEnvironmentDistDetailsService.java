/*
 * Application service contract behind environment selection for HTTP requests. It stores a
 * per-project default environment name, resolves names against a request file into
 * HttpRequestEnvironment objects, and keeps a per-project flag that makes the next run use the
 * stored default. getInstance is annotated nullable, so callers must handle a missing service.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What HttpRequestEnvironment's static helpers do: the chosen and the stored default environment, and creating an
 * environment by name from the environment files a request file sees.
 */
public interface HttpRequestEnvironmentDistDetailsService {
  static @Nullable HttpRequestEnvironmentDistDetailsService getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestEnvironmentDistDetailsService.class);
  }

  void setDefaultEnvName(@NotNull Project project, @Nullable String env);

  @Nullable String getDefaultEnvName(@NotNull Project project);

  @Nullable String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile);

  /**
   * Both resolvers may throw HttpRequestValidationException; only getStoredDefault is declared to
   * return null.
   */
  HttpRequestEnvironment getDefault(@NotNull Project project, @NotNull PsiFile contextFile) throws HttpRequestValidationException;

  @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException;

  boolean isNextForcedToUseStored(@NotNull Project project);

  void clearForcingToUseStored(@NotNull Project project);

  void forceNextUsingStored(@NotNull Project project);

  boolean isDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile);

  boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile);

  void clearDefaultIfInvalid(@NotNull Project project, @NotNull PsiFile contextFile);

  /**
   * env may be null, unlike in the index lookups that need a concrete name.
   */
  HttpRequestEnvironment create(@NotNull Project project, @Nullable String env, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException;
}
