/*
 * Request body that groups a list of request messages.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpRequestMessagesGroup extends HttpRequestBody {
  @NotNull
  List<HttpRequestMessage> getRequestMessageList();
}
