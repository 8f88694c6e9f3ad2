/*
 * Common PSI type of request blocks and run blocks.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpClientExecutionBlock extends HttpRequestCompositeElement {
}
