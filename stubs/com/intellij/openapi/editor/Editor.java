// Stand-in for the host IDE's text editor: only the members this code calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

import com.intellij.openapi.project.Project;
import javax.swing.JComponent;
import org.jetbrains.annotations.Nullable;

public interface Editor extends UserDataHolder {
  Document getDocument();

  CaretModel getCaretModel();

  SelectionModel getSelectionModel();

  FoldingModel getFoldingModel();

  JComponent getComponent();

  LogicalPosition offsetToLogicalPosition(int offset);

  @Nullable Project getProject();

  com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter();

  com.intellij.openapi.editor.ex.MarkupModelEx getMarkupModel();

  com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme();

  int getLineHeight();

  /** Editors other than text editors (an injected editor window) keep no settings of their own. */
  default EditorSettings getSettings() {
    return new EditorSettings();
  }

  default JComponent getContentComponent() {
    return getComponent();
  }

  default com.intellij.openapi.editor.ex.EditorGutterComponentEx getGutter() {
    return null;
  }

  default int logicalPositionToOffset(LogicalPosition position) {
    String text = getDocument().getText();
    int offset = 0;
    for (int line = 0; line < position.line; line++) {
      int lineEnd = text.indexOf('\n', offset);
      if (lineEnd < 0) return text.length();
      offset = lineEnd + 1;
    }
    return Math.min(offset + position.column, text.length());
  }

  default VisualPosition logicalToVisualPosition(LogicalPosition position) {
    // Logical and visual positions are the same here; the IDE maps them through folding and soft
    // wraps.
    return new VisualPosition(position.line, position.column);
  }

  default VisualPosition offsetToVisualPosition(int offset) {
    return logicalToVisualPosition(offsetToLogicalPosition(offset));
  }

  /** No mouse acts on editors here, so mouse listeners are never called. */
  default void addEditorMouseListener(com.intellij.openapi.editor.event.EditorMouseListener listener) {
  }

  default void addEditorMouseMotionListener(com.intellij.openapi.editor.event.EditorMouseMotionListener listener) {
  }
}
