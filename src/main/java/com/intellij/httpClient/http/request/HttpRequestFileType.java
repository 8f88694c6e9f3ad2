/*
 * The file type of HTTP request files: one shared instance, since the constructor is private,
 * bound to HttpRequestLanguage. It is named "HTTP", and its default extension "http" is the first
 * of the two that getExtensions lists.
 */
package com.intellij.httpClient.http.request;

import com.intellij.openapi.fileTypes.LanguageFileType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class HttpRequestFileType extends LanguageFileType {
  public static final HttpRequestFileType INSTANCE = new HttpRequestFileType();

  private HttpRequestFileType() {
    super(HttpRequestLanguage.INSTANCE);
  }

  /**
   * The file name extensions of HTTP request files, the default one first.
   */
  public static @NotNull List<String> getExtensions() {
    return List.of("http", "rest");
  }

  @Override
  public @NotNull String getName() {
    return "HTTP";
  }

  @Override
  public @NotNull String getDescription() {
    return "HTTP Requests";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "http";
  }
}
