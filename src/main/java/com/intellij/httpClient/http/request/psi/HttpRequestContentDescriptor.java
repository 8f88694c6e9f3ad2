package com.intellij.httpClient.http.request.psi;

/**
 * Shared by requests and multipart fields: parts with headers and a body.
 */
public interface HttpRequestContentDescriptor extends HttpRequestCompositeElement {
}
