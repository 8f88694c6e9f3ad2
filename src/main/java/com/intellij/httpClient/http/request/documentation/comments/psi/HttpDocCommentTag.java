/*
 * Common PSI type of every tag node inside a doc comment.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;

public interface HttpDocCommentTag extends HttpRequestCompositeElement {
}
