// Stand-in for the host IDE's text editor: only the members this code calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

import com.intellij.openapi.project.Project;
import javax.swing.JComponent;
import org.jetbrains.annotations.Nullable;

public interface Editor extends UserDataHolder {
  Document getDocument();

  CaretModel getCaretModel();

  FoldingModel getFoldingModel();

  JComponent getComponent();

  LogicalPosition offsetToLogicalPosition(int offset);

  @Nullable Project getProject();

  EditorSettings getSettings();

  SelectionModel getSelectionModel();

  JComponent getContentComponent();

  com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme();

  com.intellij.openapi.editor.ex.EditorGutterComponentEx getGutter();

  int logicalPositionToOffset(LogicalPosition position);

  VisualPosition logicalToVisualPosition(LogicalPosition position);

  VisualPosition offsetToVisualPosition(int offset);

  void addEditorMouseListener(com.intellij.openapi.editor.event.EditorMouseListener listener);

  void addEditorMouseMotionListener(com.intellij.openapi.editor.event.EditorMouseMotionListener listener);
}
