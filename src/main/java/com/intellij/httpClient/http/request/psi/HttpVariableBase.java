package com.intellij.httpClient.http.request.psi;

/**
 * Shared by variables and dynamic variables.
 */
public interface HttpVariableBase extends HttpRequestCompositeElement {
}
