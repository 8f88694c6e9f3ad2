package com.intellij.httpClient.http.request.lexer;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The lexemes every HTTP request file knows without extensions: the standard HTTP methods.
 */
public final class HttpClientExtensionLexemesDefaultManager {
  /**
   * Set.of makes the set unmodifiable, so getMethods can hand out this same instance.
   */
  private static final Set<String> METHODS = Set.of("GET", "HEAD", "POST", "PUT", "DELETE", "CONNECT", "OPTIONS", "TRACE", "PATCH");

  private HttpClientExtensionLexemesDefaultManager() {
  }

  public static @NotNull Set<String> getMethods() {
    return METHODS;
  }
}
