package com.intellij.httpClient.http.request.psi;

/**
 * Shared by pre-request and response handlers.
 */
public interface HttpHandlerScriptDescriptor extends HttpRequestCompositeElement {
}
