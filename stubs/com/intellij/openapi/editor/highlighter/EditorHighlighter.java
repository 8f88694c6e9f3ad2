// Stand-in for the host IDE's syntax highlighter of an editor: only the members this code calls.
// A highlighter made from a lexer walks the tokens of the text it was made for.
package com.intellij.openapi.editor.highlighter;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class EditorHighlighter {
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myEnds = new ArrayList<>();

  public EditorHighlighter() {
  }

  public EditorHighlighter(Lexer lexer, CharSequence text) {
    for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
      myTypes.add(lexer.getTokenType());
      myEnds.add(lexer.getTokenEnd());
    }
  }

  public HighlighterIterator createIterator(int offset) {
    int index = 0;
    while (index < myEnds.size() - 1 && myEnds.get(index) <= offset) index++;
    return new HighlighterIterator(index);
  }

  public final class HighlighterIterator {
    private int myIndex;

    private HighlighterIterator(int index) {
      myIndex = index;
    }

    public IElementType getTokenType() {
      return myIndex >= 0 && myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
    }

    public void retreat() {
      myIndex--;
    }
  }
}
