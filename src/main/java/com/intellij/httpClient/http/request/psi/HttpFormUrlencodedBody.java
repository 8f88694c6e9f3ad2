/*
 * Request body made of form-urlencoded parameters, which are key-value elements.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpFormUrlencodedBody extends HttpRequestBody {
  @NotNull
  List<HttpFormUrlencodedParameter> getFormUrlencodedParameterList();
}
