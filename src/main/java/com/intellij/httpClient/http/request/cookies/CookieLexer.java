/*
 * Tokenizes the cookie jar text with no lexer state, so start must run before the other methods,
 * and each advance reads one token beginning where the last one ended. A run of line breaks makes
 * one NEW_LINE token and a tab makes one TAB token. Any other text runs to the next tab or line
 * break as TEXT, or, when a '#' opens a line, to the line break as COMMENT.
 */
package com.intellij.httpClient.http.request.cookies;

import com.intellij.httpClient.http.request.cookies.psi.CookieElementTypes;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits the jar into line breaks (a run of them is one token), "#" comment lines, tabs and field text.
 */
final class CookieLexer extends LexerBase {
  private CharSequence myBuffer;
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    // The first advance starts its token at this offset.
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) {
      // A null type is how callers learn the range is used up.
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(myTokenStart);
    int i = myTokenStart + 1;
    if (c == '\n' || c == '\r') {
      while (i < myEnd && (myBuffer.charAt(i) == '\n' || myBuffer.charAt(i) == '\r')) i++;
      myTokenType = CookieElementTypes.NEW_LINE;
    }
    else if (c == '\t') {
      myTokenType = CookieElementTypes.TAB;
    }
    else {
      // A '#' is a comment only at offset 0 or right after a line break, so in "a#b" it is TEXT. A
      // comment takes in its tabs, so its line gives no TAB tokens.
      boolean comment = c == '#' && (myTokenStart == 0 || isLineBreak(myBuffer.charAt(myTokenStart - 1)));
      while (i < myEnd && !isLineBreak(myBuffer.charAt(i)) && (comment || myBuffer.charAt(i) != '\t')) i++;
      myTokenType = comment ? CookieElementTypes.COMMENT : CookieElementTypes.TEXT;
    }
    myTokenEnd = i;
  }

  private static boolean isLineBreak(char c) {
    return c == '\n' || c == '\r';
  }

  @Override
  public int getState() {
    // Every call returns 0, since no state outlives a token.
    return 0;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
