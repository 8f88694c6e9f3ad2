/*
 * Inline response script element whose body may be absent.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpResponseScript extends HttpRequestCompositeElement {
  @Nullable
  HttpScriptBody getScriptBody();
}
