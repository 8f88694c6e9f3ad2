// Stand-in for the host IDE's completion parameters: only the members this code calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myType;
  private final int myOffset;
  private final Editor myEditor;

  CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType type, int offset, Editor editor) {
    myPosition = position;
    myOriginalFile = originalFile;
    myType = type;
    myOffset = offset;
    myEditor = editor;
  }

  /** The leaf at the caret in the file's copy that holds the dummy identifier. */
  public PsiElement getPosition() {
    return myPosition;
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public CompletionType getCompletionType() {
    return myType;
  }

  public int getOffset() {
    return myOffset;
  }

  public Editor getEditor() {
    return myEditor;
  }
}
