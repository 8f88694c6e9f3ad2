/*
 * Key-value element of a form-urlencoded body, whose key and value children may each be missing.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpFormUrlencodedParameter extends HttpKeyValueElement {
  @Nullable
  HttpFormUrlencodedParameterKey getFormUrlencodedParameterKey();

  @Nullable
  HttpFormUrlencodedParameterValue getFormUrlencodedParameterValue();
}
