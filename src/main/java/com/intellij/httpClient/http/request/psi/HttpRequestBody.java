/*
 * Common type of request bodies such as form, multipart and message groups.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpRequestBody extends HttpRequestCompositeElement {
}
