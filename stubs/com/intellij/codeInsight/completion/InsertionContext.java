// Stand-in for the host IDE's insertion context: only the members this code calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final Editor myEditor;
  private final PsiFile myFile;
  private final int myStartOffset;

  InsertionContext(Editor editor, PsiFile file, int startOffset) {
    myEditor = editor;
    myFile = file;
    myStartOffset = startOffset;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Document getDocument() {
    return myEditor.getDocument();
  }

  public com.intellij.openapi.project.Project getProject() {
    return myFile.getProject();
  }

  public PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public void commitDocument() {
    com.intellij.psi.PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument());
  }

  /** The caret stands after the inserted lookup string. */
  public int getTailOffset() {
    return myEditor.getCaretModel().getOffset();
  }
}
