package com.intellij.httpClient.http.request.psi;

/**
 * An element that declares a name, such as a file variable.
 */
public interface HttpRequestNamedElement extends HttpRequestCompositeElement {
}
