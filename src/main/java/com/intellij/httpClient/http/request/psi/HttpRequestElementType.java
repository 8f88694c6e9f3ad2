package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the composite nodes of an HTTP request file.
 */
public class HttpRequestElementType extends IElementType {
  /**
   * Every node type made here belongs to the HTTP request language, which ties it to this
   * language's parser.
   */
  public HttpRequestElementType(@NotNull String debugName) {
    super(debugName, HttpRequestLanguage.INSTANCE);
  }
}
