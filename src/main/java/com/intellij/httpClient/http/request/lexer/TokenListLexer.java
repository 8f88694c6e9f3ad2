/*
 * Lexes the whole range once in start, storing token types and token start offsets in two parallel
 * lists, then hands tokens out by index. Subclasses fill the lists by calling add from lex. After
 * lex, start appends the end offset, so each token ends where the next entry starts.
 */
package com.intellij.httpClient.http.request.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A lexer that splits the whole text into a list of tokens at {@link #start} and then walks that list.
 */
public abstract class TokenListLexer extends LexerBase {
  protected CharSequence myBuffer;
  protected int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  /**
   * After start this list has one more entry than myTypes, and its final entry closes the last
   * token.
   */
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    lex(startOffset, endOffset);
    myStarts.add(endOffset);
  }

  /** Adds the tokens of the text from startOffset to endOffset with {@link #add}. */
  protected abstract void lex(int startOffset, int endOffset);

  protected void add(IElementType type, int start) {
    // Consecutive whitespace is merged. A second WHITE_SPACE token is dropped, so the kept one
    // stretches to the next kept start.
    if (type == TokenType.WHITE_SPACE && !myTypes.isEmpty() && myTypes.get(myTypes.size() - 1) == TokenType.WHITE_SPACE) return;
    myTypes.add(type);
    myStarts.add(start);
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    // Null past the last token tells callers that lexing has ended.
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
