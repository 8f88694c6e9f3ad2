/*
 * Provides a layered visitor for doc-comment tag elements. Each tag-specific visit method forwards
 * to visitCommentTag, which forwards to visitHttpRequestCompositeElement and then to the
 * platform's visitElement. A subclass can override at any level: one tag kind, all tags, or all
 * composite elements. Any case it does not handle still reaches visitElement.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class HttpDocVisitor extends PsiElementVisitor {
  /**
   * Common funnel for all eight tag kinds; overriding it catches every tag that no more specific
   * override handles.
   */
  public void visitCommentTag(@NotNull HttpDocCommentTag o) {
    visitHttpRequestCompositeElement(o);
  }

  public void visitConnectionTimeoutTag(@NotNull HttpDocConnectionTimeoutTag o) {
    visitCommentTag(o);
  }

  public void visitNameTag(@NotNull HttpDocNameTag o) {
    visitCommentTag(o);
  }

  public void visitNoCookieJarTag(@NotNull HttpDocNoCookieJarTag o) {
    visitCommentTag(o);
  }

  public void visitNoLogResponseTag(@NotNull HttpDocNoLogResponseTag o) {
    visitCommentTag(o);
  }

  public void visitNoRedirectTag(@NotNull HttpDocNoRedirectTag o) {
    visitCommentTag(o);
  }

  public void visitSocketTimeoutTag(@NotNull HttpDocSocketTimeoutTag o) {
    visitCommentTag(o);
  }

  public void visitUnknownTag(@NotNull HttpDocUnknownTag o) {
    visitCommentTag(o);
  }

  public void visitUseOsCredentialsTag(@NotNull HttpDocUseOsCredentialsTag o) {
    visitCommentTag(o);
  }

  public void visitHttpRequestCompositeElement(@NotNull HttpRequestCompositeElement o) {
    visitElement(o);
  }
}
