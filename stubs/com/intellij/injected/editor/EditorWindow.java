// Stand-in for the host IDE's editor of injected text: only the members this code calls. It shows the injected file
// at the host editor's caret: its own document, the caret in injected offsets and a highlighter of the injected
// language's lexer, taken anew from the host file whenever the host document or caret has changed.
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
  private final PsiFile myHostFile;
  private InjectedLanguageManager.Injection myInjection;
  private final Document myDocument;
  private final CaretModel myCaretModel;
  private long myHostStamp;
  private int myHostCaret;

  private EditorWindow(Editor delegate, PsiFile hostFile, InjectedLanguageManager.Injection injection) {
    myDelegate = delegate;
    myHostFile = hostFile;
    myInjection = injection;
    myDocument = new Document(injection.file().getText());
    myCaretModel = new CaretModel(myDocument);
    myHostStamp = delegate.getDocument().getModificationStamp();
    myHostCaret = delegate.getCaretModel().getOffset();
    myCaretModel.moveToOffset(myHostCaret - injection.hostStart() + injection.injectedStart());
  }

  /** The editor of the injection at the host editor's caret, or null when the caret is in no injection. */
  public static EditorWindow at(Project project, Editor hostEditor, PsiFile hostFile) {
    InjectedLanguageManager.Injection injection =
      InjectedLanguageManager.getInstance(project).findInjectionAt(hostFile, hostEditor.getCaretModel().getOffset());
    return injection == null ? null : new EditorWindow(hostEditor, hostFile, injection);
  }

  /** After a change of the host document or caret, takes the injection at the host caret anew. */
  private void sync() {
    long stamp = myDelegate.getDocument().getModificationStamp();
    int caret = myDelegate.getCaretModel().getOffset();
    if (stamp == myHostStamp && caret == myHostCaret) return;
    myHostStamp = stamp;
    myHostCaret = caret;
    InjectedLanguageManager.Injection injection =
      InjectedLanguageManager.getInstance(myHostFile.getProject()).findInjectionAt(myHostFile, caret);
    // Outside any injection the last one stays; the host's editor window stays bound to one
    // injected document.
    if (injection == null) return;
    myInjection = injection;
    myDocument.setText(injection.file().getText());
    myCaretModel.moveToOffset(caret - injection.hostStart() + injection.injectedStart());
  }

  public Editor getDelegate() {
    return myDelegate;
  }

  public PsiFile getInjectedFile() {
    sync();
    return myInjection.file();
  }

  @Override
  public Document getDocument() {
    sync();
    return myDocument;
  }

  @Override
  public CaretModel getCaretModel() {
    sync();
    return myCaretModel;
  }

  @Override
  public FoldingModel getFoldingModel() {
    // This, markup and selection are the host editor's own, in host offsets; the host wraps each
    // for injected offsets.
    return myDelegate.getFoldingModel();
  }

  @Override
  public JComponent getComponent() {
    return myDelegate.getComponent();
  }

  @Override
  public LogicalPosition offsetToLogicalPosition(int offset) {
    sync();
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
    PsiFile file = getInjectedFile();
    return new EditorHighlighter(LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage()).createLexer(file.getProject()),
                                 myDocument.getCharsSequence());
  }
}
