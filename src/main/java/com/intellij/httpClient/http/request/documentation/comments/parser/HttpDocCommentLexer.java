/*
 * Turns a doc comment's text into tokens for the doc comment parser, one line at a time. Each line
 * gives optional leading whitespace, a COMMENT_START, then an optional tag token looked up in
 * TAGS, UNKNOWN when it is absent. For the two timeout tags a duration follows: '=' signs, an
 * INTEGER and an optional TIME_SUFFIX. What is left becomes COMMENT_TEXT with its trailing spaces
 * left out, and those spaces and the line break become whitespace.
 */
package com.intellij.httpClient.http.request.documentation.comments.parser;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTags;
import com.intellij.httpClient.http.request.lexer.TokenListLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.Map;

import static com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes.*;

/**
 * Splits doc comment lines: the comment start ('#' or '//'), then either a tag with its arguments
 * or plain text.
 */
public class HttpDocCommentLexer extends TokenListLexer {
  /**
   * lexLine looks a tag up by its text starting at the '@', so keys include the '@'; any text not
   * listed lexes as UNKNOWN.
   */
  private static final Map<String, IElementType> TAGS = Map.of(
    HttpDocCommentTags.NAME_TAG, NAME,
    HttpDocCommentTags.NO_REDIRECT_TAG, NO_REDIRECT,
    HttpDocCommentTags.NO_LOG_RESPONSE_TAG, NO_LOG_RESPONSE,
    HttpDocCommentTags.NO_COOKIE_JAR_TAG, NO_COOKIE_JAR,
    HttpDocCommentTags.USE_OS_CREDENTIALS_TAG, USE_OS_CREDENTIALS,
    HttpDocCommentTags.SOCKET_TIMEOUT_TAG, TIMEOUT,
    HttpDocCommentTags.CONNECTION_TIMEOUT_TAG, CONNECTION_TIMEOUT);

  @Override
  protected void lex(int startOffset, int endOffset) {
    int pos = startOffset;
    while (pos < endOffset) {
      pos = lexLine(pos);
    }
  }

  /**
   * Adds a WHITE_SPACE token only when at least one character was skipped, and returns the first
   * non-space position, which is at most lineEnd.
   */
  private int skipSpaces(int pos, int lineEnd) {
    int start = pos;
    while (pos < lineEnd && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
    if (pos > start) add(TokenType.WHITE_SPACE, start);
    return pos;
  }

  private int lexLine(int pos) {
    int lineEnd = pos;
    while (lineEnd < myEnd && myBuffer.charAt(lineEnd) != '\n') lineEnd++;
    pos = skipSpaces(pos, lineEnd);
    if (pos < lineEnd) {
      // "//" is two characters long; any other first character, such as '#', counts as one.
      // Math.min keeps a lone '/' at the end of the line from stepping past lineEnd.
      int startLength = myBuffer.charAt(pos) == '/' ? 2 : 1;
      add(COMMENT_START, pos);
      pos = skipSpaces(Math.min(pos + startLength, lineEnd), lineEnd);
      if (pos < lineEnd && myBuffer.charAt(pos) == '@') {
        int tagEnd = pos + 1;
        while (tagEnd < lineEnd && !Character.isWhitespace(myBuffer.charAt(tagEnd)) && myBuffer.charAt(tagEnd) != '=') tagEnd++;
        IElementType tag = TAGS.getOrDefault(myBuffer.subSequence(pos, tagEnd).toString(), UNKNOWN);
        add(tag, pos);
        pos = tagEnd;
        if (tag == TIMEOUT || tag == CONNECTION_TIMEOUT) {
          pos = lexDuration(pos, lineEnd);
        }
      }
      pos = skipSpaces(pos, lineEnd);
      if (pos < lineEnd) {
        add(COMMENT_TEXT, pos);
        int textEnd = lineEnd;
        while (Character.isWhitespace(myBuffer.charAt(textEnd - 1))) textEnd--;
        pos = textEnd;
      }
    }
    // the rest of the line and the line break
    int next = Math.min(lineEnd + 1, myEnd);
    if (pos < next) add(TokenType.WHITE_SPACE, pos);
    return next;
  }

  private int lexDuration(int pos, int lineEnd) {
    pos = skipSpaces(pos, lineEnd);
    // Each '=' in a row becomes its own EQUAL token, and spaces between them are skipped.
    while (pos < lineEnd && myBuffer.charAt(pos) == '=') {
      add(EQUAL, pos);
      pos = skipSpaces(pos + 1, lineEnd);
    }
    int digits = pos;
    while (digits < lineEnd && Character.isDigit(myBuffer.charAt(digits))) digits++;
    // A suffix is looked for only after digits, so "30s" gives INTEGER "30" and TIME_SUFFIX "s".
    // Letters with no number before them are left for COMMENT_TEXT.
    if (digits > pos) {
      add(INTEGER, pos);
      int letters = digits;
      while (letters < lineEnd && Character.isLetter(myBuffer.charAt(letters))) letters++;
      if (letters > digits) add(TIME_SUFFIX, digits);
      pos = letters;
    }
    return pos;
  }
}
