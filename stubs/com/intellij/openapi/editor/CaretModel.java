// Stand-in for the host IDE's caret of an editor: only the members this code calls.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  /** Carets here are not moved. */
  default void moveToLogicalPosition(LogicalPosition position) {
  }
}
