package com.intellij.httpClient.http.request.documentation.comments.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A known doc comment tag, by its text such as "@name".
 */
public final class HttpDocCommentTagDescriptor {
  /**
   * Holds the tag text with its '@'. toString returns it, so the descriptor prints as the tag.
   */
  private final String myText;

  public HttpDocCommentTagDescriptor(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }

  @Override
  public String toString() {
    return myText;
  }
}
