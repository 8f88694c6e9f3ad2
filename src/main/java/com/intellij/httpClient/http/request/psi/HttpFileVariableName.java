/*
 * PSI element holding the name part of a file variable.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpFileVariableName extends HttpRequestCompositeElement {
}
