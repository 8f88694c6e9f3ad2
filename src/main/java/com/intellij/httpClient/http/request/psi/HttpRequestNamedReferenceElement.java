package com.intellij.httpClient.http.request.psi;

/**
 * An element that refers to a declaration by name, such as a dynamic variable reference.
 */
public interface HttpRequestNamedReferenceElement extends HttpRequestCompositeElement {
}
