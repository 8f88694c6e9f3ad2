// Stand-in for the host IDE's range highlighters: only the members this code calls. A highlighter is a range
// marker of its editor's document with the text attributes it is shown with.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public class RangeHighlighter extends RangeMarker {
  private final TextAttributesKey myAttributesKey;

  public RangeHighlighter(Document document, int start, int end, TextAttributesKey attributesKey) {
    super(document, start, end);
    myAttributesKey = attributesKey;
  }

  public TextAttributesKey getTextAttributesKey() {
    return myAttributesKey;
  }

  /** Whether [offset] is inside the highlighter or at one of its ends. */
  public boolean contains(int offset) {
    return getStartOffset() <= offset && offset <= getEndOffset();
  }
}
