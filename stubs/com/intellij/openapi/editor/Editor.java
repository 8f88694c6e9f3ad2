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

  com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter();

  com.intellij.openapi.editor.ex.MarkupModelEx getMarkupModel();

  com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme();

  int getLineHeight();

  SelectionModel getSelectionModel();

  default javax.swing.JComponent getGutter() {
    return null;
  }
}
