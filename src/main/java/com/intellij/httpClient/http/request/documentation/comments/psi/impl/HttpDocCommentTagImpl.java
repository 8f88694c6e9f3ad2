/*
 * Shared base of the tag PSI classes, adding nothing to the composite element base; each subclass
 * shown supplies its own visitor dispatch.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTag;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestCompositeElementImpl;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public abstract class HttpDocCommentTagImpl extends HttpRequestCompositeElementImpl implements HttpDocCommentTag {
  public HttpDocCommentTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}
