// Stand-in for the host IDE's text editor: only the members this code calls. It holds a document, its folding
// and settings; its component is a plain panel.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.EditorGutterComponentEx;
import com.intellij.openapi.editor.ex.EditorGutterComponentImpl;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
  private final Document myDocument;
  private final FoldingModelEx myFoldingModel = new FoldingModelEx();
  private final EditorSettings mySettings = new EditorSettings();
  private final JPanel myComponent = new EditorComponentImpl(this);
  private final ScrollingModel myScrollingModel = new ScrollingModel();
  private final CaretModel myCaretModel;
  private final MarkupModelEx myMarkupModel;
  private final EditorGutterComponentEx myGutter = new EditorGutterComponentImpl(this);
  private final SelectionModel mySelectionModel = new SelectionModel();
  private final JScrollPane myScrollPane = new JScrollPane(myComponent);
  private boolean myCaretEnabled = true;
  private boolean myViewer;
  private EditorHighlighter myHighlighter;
  private final Project myProject;

  public EditorImpl(Document document) {
    this(document, null);
  }

  public EditorImpl(Document document, Project project) {
    myDocument = document;
    myProject = project;
    myCaretModel = new CaretModel(document);
    myMarkupModel = new MarkupModelEx(document);
  }

  @Override
  public MarkupModelEx getMarkupModel() {
    return myMarkupModel;
  }

  @Override
  public EditorGutterComponentEx getGutterComponentEx() {
    return myGutter;
  }

  @Override
  public EditorColorsScheme getColorsScheme() {
    // A new scheme comes back on each call, unlike the real editor, which returns its own scheme,
    // so changes made to the result are not kept.
    return new EditorColorsScheme();
  }

  @Override
  public int getLineHeight() {
    // The height is fixed here, unlike the real editor, whose line height follows its font and
    // settings.
    return 16;
  }

  @Override
  public SelectionModel getSelectionModel() {
    return mySelectionModel;
  }

  @Override
  public EditorGutterComponentEx getGutter() {
    return myGutter;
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
    // Each character counts as one column here, whereas the real editor widens a tab by the tab
    // size.
    return new LogicalPosition(line, offset - myDocument.getText().lastIndexOf('\n', offset - 1) - 1);
  }

  /** The project of the file the editor was opened for; null for editors of consoles and loose documents. */
  @Override
  public Project getProject() {
    return myProject;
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

  @Override
  public EditorHighlighter getHighlighter() {
    return myHighlighter;
  }

  public void setHighlighter(EditorHighlighter highlighter) {
    myHighlighter = highlighter;
  }
}
