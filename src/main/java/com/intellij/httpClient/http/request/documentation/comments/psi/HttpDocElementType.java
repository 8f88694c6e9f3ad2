package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the tag nodes of a doc comment.
 */
public class HttpDocElementType extends IElementType {
  /**
   * Tied to the HTTP request language, since tags live inside its doc comment token.
   */
  public HttpDocElementType(@NotNull String debugName) {
    super(debugName, HttpRequestLanguage.INSTANCE);
  }
}
