// Stand-in for the host IDE's editors of PSI: only the members this code calls.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiEditorUtil {
  /** An editor of the element's file. */
  public static Editor findEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    // Makes a new editor on each call; the IDE finds an open one or gives null.
    return file == null ? null : new EditorImpl(PsiDocumentManager.getInstance(file.getProject()).getDocument(file));
  }
}
