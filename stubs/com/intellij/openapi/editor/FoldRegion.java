// Stand-in for the host IDE's folded text region: only the members this code calls.
package com.intellij.openapi.editor;

public class FoldRegion {
  private final int myStart;
  private final int myEnd;
  private final String myPlaceholder;
  private boolean myExpanded = true;

  public FoldRegion(int start, int end, String placeholder) {
    myStart = start;
    myEnd = end;
    myPlaceholder = placeholder;
  }

  public String getPlaceholderText() {
    return myPlaceholder;
  }

  public int getStartOffset() {
    return myStart;
  }

  public int getEndOffset() {
    return myEnd;
  }

  /**
   * Null here, while in the IDE a region returns the editor it belongs to.
   */
  public Editor getEditor() {
    return null;
  }

  public boolean isExpanded() {
    return myExpanded;
  }

  public void setExpanded(boolean expanded) {
    myExpanded = expanded;
  }
}
