package com.intellij.httpClient.http.request.documentation.comments.parser;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentTags;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes.*;

/**
 * Splits doc comment lines: the comment start ('#' or '//'), then either a tag with its arguments
 * or plain text.
 */
public class HttpDocCommentLexer extends LexerBase {
  private static final Map<String, IElementType> TAGS = Map.of(
    HttpDocCommentTags.NAME_TAG, NAME,
    HttpDocCommentTags.NO_REDIRECT_TAG, NO_REDIRECT,
    HttpDocCommentTags.NO_LOG_RESPONSE_TAG, NO_LOG_RESPONSE,
    HttpDocCommentTags.NO_COOKIE_JAR_TAG, NO_COOKIE_JAR,
    HttpDocCommentTags.USE_OS_CREDENTIALS_TAG, USE_OS_CREDENTIALS,
    HttpDocCommentTags.SOCKET_TIMEOUT_TAG, TIMEOUT,
    HttpDocCommentTags.CONNECTION_TIMEOUT_TAG, CONNECTION_TIMEOUT);

  private CharSequence myBuffer;
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    int pos = startOffset;
    while (pos < endOffset) {
      pos = lexLine(pos);
    }
    myStarts.add(endOffset);
  }

  private void add(IElementType type, int start) {
    if (type == TokenType.WHITE_SPACE && !myTypes.isEmpty() && myTypes.get(myTypes.size() - 1) == TokenType.WHITE_SPACE) return;
    myTypes.add(type);
    myStarts.add(start);
  }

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
    while (pos < lineEnd && myBuffer.charAt(pos) == '=') {
      add(EQUAL, pos);
      pos = skipSpaces(pos + 1, lineEnd);
    }
    int digits = pos;
    while (digits < lineEnd && Character.isDigit(myBuffer.charAt(digits))) digits++;
    if (digits > pos) {
      add(INTEGER, pos);
      int letters = digits;
      while (letters < lineEnd && Character.isLetter(myBuffer.charAt(letters))) letters++;
      if (letters > digits) add(TIME_SUFFIX, digits);
      pos = letters;
    }
    return pos;
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  @Override
  public int getTokenStart() {
    return myStarts.get(myIndex);
  }

  @Override
  public int getTokenEnd() {
    return myStarts.get(myIndex + 1);
  }

  @Override
  public void advance() {
    myIndex++;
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
