/*
 * Handler run on the response, given as a file path or an inline script.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpResponseHandler extends HttpHandlerScriptDescriptor {
  @Nullable
  HttpFilePath getFilePath();

  @Nullable
  HttpResponseScript getResponseScript();
}
