/*
 * PSI element for an escaped segment of a file variable value.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpFileVariableEscapedPart extends HttpRequestCompositeElement {
}
