package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the tokens of an HTTP request file and of its doc comments.
 */
public class HttpRequestTokenType extends IElementType {
  public HttpRequestTokenType(@NotNull String debugName) {
    // Every token type made here belongs to the HTTP request language.
    super(debugName, HttpRequestLanguage.INSTANCE);
  }
}
