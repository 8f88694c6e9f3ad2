/*
 * Adds nothing to HttpDocTimeoutTag; it marks one kind of timeout tag.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

public interface HttpDocConnectionTimeoutTag extends HttpDocTimeoutTag {
}
