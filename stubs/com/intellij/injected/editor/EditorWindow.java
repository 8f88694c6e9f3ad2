// Stand-in for the host IDE's editor of injected text: only the members this code calls. It shows the injected file
// at the host editor's caret: its own document, the caret in injected offsets and a highlighter of the injected
// language's lexer.
package com.intellij.injected.editor;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldingModel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;

import javax.swing.JComponent;

public final class EditorWindow extends UserDataHolderBase implements Editor {
  private final Editor myDelegate;
  private final InjectedLanguageManager.Injection myInjection;
  private final Document myDocument;
  private final CaretModel myCaretModel;

  private EditorWindow(Editor delegate, InjectedLanguageManager.Injection injection) {
    myDelegate = delegate;
    myInjection = injection;
    myDocument = new Document(injection.file().getText());
    myCaretModel = new CaretModel(myDocument);
    myCaretModel.moveToOffset(delegate.getCaretModel().getOffset() - injection.hostStart() + injection.injectedStart());
  }

  /** The editor of the injection at the host editor's caret, or null when the caret is in no injection. */
  public static EditorWindow at(Project project, Editor hostEditor, PsiFile hostFile) {
    InjectedLanguageManager.Injection injection =
      InjectedLanguageManager.getInstance(project).findInjectionAt(hostFile, hostEditor.getCaretModel().getOffset());
    return injection == null ? null : new EditorWindow(hostEditor, injection);
  }

  public Editor getDelegate() {
    return myDelegate;
  }

  public PsiFile getInjectedFile() {
    return myInjection.file();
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
  public FoldingModel getFoldingModel() {
    return myDelegate.getFoldingModel();
  }

  @Override
  public JComponent getComponent() {
    return myDelegate.getComponent();
  }

  @Override
  public LogicalPosition offsetToLogicalPosition(int offset) {
    return myDelegate.offsetToLogicalPosition(offset + myInjection.hostStart() - myInjection.injectedStart());
  }

  @Override
  public Project getProject() {
    return myDelegate.getProject();
  }

  @Override
  public com.intellij.openapi.editor.ex.MarkupModelEx getMarkupModel() {
    return myDelegate.getMarkupModel();
  }

  @Override
  public com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return myDelegate.getColorsScheme();
  }

  @Override
  public int getLineHeight() {
    return myDelegate.getLineHeight();
  }

  @Override
  public com.intellij.openapi.editor.SelectionModel getSelectionModel() {
    return myDelegate.getSelectionModel();
  }

  @Override
  public EditorHighlighter getHighlighter() {
    PsiFile file = myInjection.file();
    return new EditorHighlighter(LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage()).createLexer(file.getProject()),
                                 myDocument.getCharsSequence());
  }
}
