/*
 * Inline pre-request script element whose body may be absent.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpPreRequestScript extends HttpRequestCompositeElement {
  @Nullable
  HttpScriptBody getScriptBody();
}
