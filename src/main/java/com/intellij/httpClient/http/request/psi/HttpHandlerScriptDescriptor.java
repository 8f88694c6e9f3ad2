package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

/**
 * Shared by pre-request and response handlers.
 */
public interface HttpHandlerScriptDescriptor extends HttpRequestCompositeElement {
  /** The `< path` or `> path` of a handler kept in a separate file. */
  @Nullable
  HttpFilePath getFilePath();

  /** The body between `{%` and `%}` of an inline handler. */
  default @Nullable HttpScriptBody getScriptBody() {
    // findChildOfType searches all descendants, not just direct children, so it also finds a body
    // nested under the script element.
    return PsiTreeUtil.findChildOfType(this, HttpScriptBody.class);
  }
}
