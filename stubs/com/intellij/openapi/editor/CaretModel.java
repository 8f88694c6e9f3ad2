// Stand-in for the host IDE's editor caret: only the members this code calls.
package com.intellij.openapi.editor;

public class CaretModel {
  private int myOffset;
  private final Document myDocument;

  public CaretModel(Document document) {
    myDocument = document;
  }

  public LogicalPosition getLogicalPosition() {
    return new LogicalPosition(myDocument.getLineNumber(myOffset), myOffset - myDocument.getLineStartOffset(myDocument.getLineNumber(myOffset)));
  }

  public int getOffset() {
    return myOffset;
  }

  public void moveToOffset(int offset) {
    myOffset = offset;
  }

  /** Carets here move only by code, never by a user, so caret listeners are not called. */
  public void addCaretListener(com.intellij.openapi.editor.event.CaretListener listener) {
  }

  /** Carets here are not moved. */
  public void moveToLogicalPosition(LogicalPosition position) {
  }
}
