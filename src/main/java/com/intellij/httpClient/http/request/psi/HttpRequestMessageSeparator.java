/*
 * Separator element of a message, possibly carrying a wait-server option.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpRequestMessageSeparator extends HttpRequestCompositeElement {
  @Nullable
  HttpWaitServerOption getWaitServerOption();
}
