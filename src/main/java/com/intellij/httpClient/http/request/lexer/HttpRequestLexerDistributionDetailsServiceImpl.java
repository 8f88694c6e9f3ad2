/*
 * Builds the methods a request line may start with: those of the default manager first, then
 * WEBSOCKET and GRAPHQL.
 */
package com.intellij.httpClient.http.request.lexer;

import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestLexerDistributionDetailsServiceImpl implements HttpRequestLexerDistributionDetailsService {
  /**
   * Methods of the WebSocket and GraphQL requests this client runs besides plain HTTP.
   */
  private static final List<String> CONTRIBUTED_METHODS = List.of("WEBSOCKET", "GRAPHQL");

  @Override
  public @NotNull Collection<String> allSupportedMethods(@Nullable Project project) {
    // A LinkedHashSet keeps the default methods in their order and drops any contributed method
    // already listed among them.
    Set<String> methods = new LinkedHashSet<>(HttpClientExtensionLexemesDefaultManager.getMethods());
    methods.addAll(CONTRIBUTED_METHODS);
    return methods;
  }
}
