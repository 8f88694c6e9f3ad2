package com.intellij.httpClient.http.request.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

/**
 * Also an injection host, so another language can be injected into the body's text.
 */
public interface HttpMessageBody extends HttpRequestMessage, PsiLanguageInjectionHost {
  /**
   * Null when the body has no separator line.
   */
  @Nullable
  HttpRequestMessageSeparator getRequestMessageSeparator();

  /**
   * Where the body's text stands in the element, its separator line aside; empty when there is only a separator.
   */
  @NotNull
  TextRange getContentRange();
}
