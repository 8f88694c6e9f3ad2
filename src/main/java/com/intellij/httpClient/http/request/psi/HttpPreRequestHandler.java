/*
 * Handler that runs before a request, given as a file path or an inline script.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpPreRequestHandler extends HttpHandlerScriptDescriptor {
  @Nullable
  HttpFilePath getFilePath();

  @Nullable
  HttpPreRequestScript getPreRequestScript();
}
