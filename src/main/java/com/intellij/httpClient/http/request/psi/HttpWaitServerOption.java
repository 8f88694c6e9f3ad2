/*
 * Option element that a message separator may carry.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpWaitServerOption extends HttpRequestCompositeElement {
}
