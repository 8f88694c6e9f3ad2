/*
 * Marker tag type that declares nothing beyond HttpDocCommentTag.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

public interface HttpDocNoRedirectTag extends HttpDocCommentTag {
}
