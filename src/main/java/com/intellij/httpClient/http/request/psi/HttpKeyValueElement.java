package com.intellij.httpClient.http.request.psi;

/**
 * Shared by form-urlencoded parameters and query parameters.
 */
public interface HttpKeyValueElement extends HttpRequestCompositeElement {
}
