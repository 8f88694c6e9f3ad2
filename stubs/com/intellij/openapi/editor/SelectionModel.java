// Stand-in for the host IDE's editor selection: only the members this code calls.
package com.intellij.openapi.editor;

public class SelectionModel {
  private int myStart;
  private int myEnd;

  public void setSelection(int start, int end) {
    myStart = start;
    myEnd = end;
  }

  public int getSelectionStart() {
    return myStart;
  }

  public int getSelectionEnd() {
    return myEnd;
  }

  public boolean hasSelection() {
    return myStart != myEnd;
  }

  public void removeSelection() {
    myEnd = myStart;
  }
}
