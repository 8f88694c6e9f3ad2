/*
 * PSI element for the scheme part of a request target, including "://".
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpScheme extends HttpRequestCompositeElement {
}
