package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.psi.PsiComment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A run of comment lines before a request that holds '@' tags.
 */
public interface HttpDocComment extends PsiComment {
  /**
   * Direct tag children only, in text order. The list is empty when there are none.
   */
  @NotNull List<HttpDocCommentTag> getTags();
}
