package com.intellij.httpClient.http.request.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpMessageBody extends HttpRequestMessage {
  @Nullable
  HttpRequestMessageSeparator getRequestMessageSeparator();

  /**
   * The message itself within this element's text: after the `===` separator line, if there is one.
   */
  default @NotNull TextRange getContentRange() {
    HttpRequestMessageSeparator separator = getRequestMessageSeparator();
    String text = getText();
    int start = separator == null ? 0 : separator.getTextRange().getEndOffset() - getTextRange().getStartOffset();
    if (text.startsWith("\r\n", start)) start += 2;
    else if (text.startsWith("\n", start)) start++;
    return new TextRange(Math.min(start, text.length()), text.length());
  }
}
