/*
 * PSI element holding the name part of a header field.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpHeaderFieldName extends HttpRequestCompositeElement {
}
