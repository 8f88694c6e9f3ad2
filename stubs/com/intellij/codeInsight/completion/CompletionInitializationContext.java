// Stand-in for the host IDE's completion start context: only the members this code calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class CompletionInitializationContext {
  /**
   * Differs from the IDE's default, which is DUMMY_IDENTIFIER_TRIMMED followed by a space.
   */
  public static final String DUMMY_IDENTIFIER = "CompletionDummyIdentifier";

  private final Editor myEditor;
  private final PsiFile myFile;
  private final int myStartOffset;
  private String myDummyIdentifier = DUMMY_IDENTIFIER;

  CompletionInitializationContext(Editor editor, PsiFile file, int startOffset) {
    myEditor = editor;
    myFile = file;
    myStartOffset = startOffset;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  /** Where an inserted item would end; the lookup here inserts nothing. */
  public void setReplacementOffset(int offset) {
  }

  String getDummyIdentifier() {
    return myDummyIdentifier;
  }

  public void setDummyIdentifier(String dummyIdentifier) {
    myDummyIdentifier = dummyIdentifier;
  }
}
