/*
 * Common type of message parts such as bodies and input files.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpRequestMessage extends HttpRequestCompositeElement {
}
