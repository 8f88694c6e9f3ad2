package com.intellij.httpClient.http.request.documentation.comments.psi;

import org.jetbrains.annotations.NotNull;

/**
 * The tag that names its request, using the text after it.
 */
public interface HttpDocNameTag extends HttpDocCommentTag {
  /**
   * The text after the tag; empty when there is none.
   */
  @NotNull String getName();
}
