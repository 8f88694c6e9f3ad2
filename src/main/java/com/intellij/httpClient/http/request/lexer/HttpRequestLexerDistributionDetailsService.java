package com.intellij.httpClient.http.request.lexer;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Application service that tells the lexer and parser which request methods a request line may
 * start with.
 */
public interface HttpRequestLexerDistributionDetailsService {
  /**
   * The standard HTTP methods and those of the other request kinds the client runs.
   */
  @NotNull Collection<String> allSupportedMethods(@Nullable Project project);

  /**
   * Looked up from the application rather than a project, so one instance serves every project,
   * and allSupportedMethods may get a null project.
   */
  static @NotNull HttpRequestLexerDistributionDetailsService getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestLexerDistributionDetailsService.class);
  }
}
