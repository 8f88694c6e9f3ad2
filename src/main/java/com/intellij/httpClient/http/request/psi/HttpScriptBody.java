/*
 * PSI element for the body text of an inline handler script.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpScriptBody extends HttpRequestCompositeElement {
}
