// Stand-in for the host IDE's JavaScript lexer: only the members this code calls. The host's JavaScript grammar is
// not here: the script is one token.
package com.intellij.lang.javascript;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

public class JSFlexAdapter extends LexerBase {
  public static final IElementType SCRIPT_TEXT = new IElementType("JS_SCRIPT_TEXT", null);

  private CharSequence myBuffer;
  private int myStart;
  private int myEnd;

  /**
   * The option holder is ignored here; the host's lexer lexes by dialect.
   */
  public JSFlexAdapter(DialectOptionHolder optionHolder) {
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myStart = startOffset;
    myEnd = endOffset;
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myStart < myEnd ? SCRIPT_TEXT : null;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    myStart = myEnd;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
