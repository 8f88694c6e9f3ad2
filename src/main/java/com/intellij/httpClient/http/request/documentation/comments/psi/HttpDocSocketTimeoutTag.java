/*
 * Adds nothing to HttpDocTimeoutTag; it marks another kind of timeout tag.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

public interface HttpDocSocketTimeoutTag extends HttpDocTimeoutTag {
}
