/*
 * PSI element for the method word of a request line.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpMethod extends HttpRequestCompositeElement {
}
