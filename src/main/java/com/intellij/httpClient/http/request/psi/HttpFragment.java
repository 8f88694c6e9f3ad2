/*
 * PSI element for the fragment part of a request target.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpFragment extends HttpRequestCompositeElement {
}
