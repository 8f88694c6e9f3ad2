// Stand-in for the host IDE's text editor: only the members this code calls. It holds a document, its folding
// and settings; its component is a plain panel.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class EditorImpl extends UserDataHolderBase implements com.intellij.openapi.editor.ex.EditorEx {
  private final Document myDocument;
  private final FoldingModelEx myFoldingModel = new FoldingModelEx();
  private final EditorSettings mySettings = new EditorSettings();
  private final JPanel myComponent = new EditorComponentImpl(this);
  private final ScrollingModel myScrollingModel = new ScrollingModel();
  private final CaretModel myCaretModel = new CaretModel();
  private final JScrollPane myScrollPane = new JScrollPane(myComponent);
  private boolean myCaretEnabled = true;
  private boolean myViewer;
  private EditorHighlighter myHighlighter;

  private final com.intellij.openapi.editor.SelectionModel mySelectionModel = new com.intellij.openapi.editor.SelectionModel();
  private final com.intellij.openapi.editor.ex.EditorGutterComponentEx myGutter = new com.intellij.openapi.editor.ex.EditorGutterComponentEx();

  public EditorImpl(Document document) {
    myDocument = document;
  }

  @Override
  public com.intellij.openapi.editor.SelectionModel getSelectionModel() {
    return mySelectionModel;
  }

  @Override
  public JComponent getContentComponent() {
    return myComponent;
  }

  @Override
  public com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsScheme.DEFAULT;
  }

  @Override
  public com.intellij.openapi.editor.ex.EditorGutterComponentEx getGutter() {
    return myGutter;
  }

  @Override
  public int logicalPositionToOffset(LogicalPosition position) {
    String text = myDocument.getText();
    int offset = 0;
    for (int line = 0; line < position.line; line++) {
      int lineEnd = text.indexOf('\n', offset);
      if (lineEnd < 0) return text.length();
      offset = lineEnd + 1;
    }
    return Math.min(offset + position.column, text.length());
  }

  @Override
  public com.intellij.openapi.editor.VisualPosition logicalToVisualPosition(LogicalPosition position) {
    return new com.intellij.openapi.editor.VisualPosition(position.line, position.column);
  }

  @Override
  public com.intellij.openapi.editor.VisualPosition offsetToVisualPosition(int offset) {
    return logicalToVisualPosition(offsetToLogicalPosition(offset));
  }

  /** No mouse acts on editors here, so mouse listeners are never called. */
  @Override
  public void addEditorMouseListener(com.intellij.openapi.editor.event.EditorMouseListener listener) {
  }

  @Override
  public void addEditorMouseMotionListener(com.intellij.openapi.editor.event.EditorMouseMotionListener listener) {
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  @Override
  public CaretModel getCaretModel() {
    return myCaretModel;
  }

  @Override
  public FoldingModelEx getFoldingModel() {
    return myFoldingModel;
  }

  @Override
  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public LogicalPosition offsetToLogicalPosition(int offset) {
    int line = myDocument.getLineNumber(offset);
    return new LogicalPosition(line, offset - myDocument.getText().lastIndexOf('\n', offset - 1) - 1);
  }

  /** Editors here show console output, outside any project. */
  @Override
  public Project getProject() {
    return null;
  }

  public ScrollingModel getScrollingModel() {
    return myScrollingModel;
  }

  @Override
  public JScrollPane getScrollPane() {
    return myScrollPane;
  }

  @Override
  public EditorSettings getSettings() {
    return mySettings;
  }

  public boolean isCaretEnabled() {
    return myCaretEnabled;
  }

  public void setCaretEnabled(boolean enabled) {
    myCaretEnabled = enabled;
  }

  public boolean isViewer() {
    return myViewer;
  }

  public void setViewer(boolean viewer) {
    myViewer = viewer;
  }

  public void setBorder(Border border) {
    myComponent.setBorder(border);
  }

  public Border getBorder() {
    return myComponent.getBorder();
  }

  public EditorHighlighter getHighlighter() {
    return myHighlighter;
  }

  public void setHighlighter(EditorHighlighter highlighter) {
    myHighlighter = highlighter;
  }
}
