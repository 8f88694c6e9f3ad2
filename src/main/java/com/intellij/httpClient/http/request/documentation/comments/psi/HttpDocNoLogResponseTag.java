/*
 * Marker tag type, adding no members to HttpDocCommentTag.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

public interface HttpDocNoLogResponseTag extends HttpDocCommentTag {
}
