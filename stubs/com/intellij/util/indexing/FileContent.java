// Stand-in for the host IDE's indexed file content: only the members this code calls.
package com.intellij.util.indexing;

import com.intellij.psi.PsiFile;

public final class FileContent {
  private final PsiFile myPsiFile;

  public FileContent(PsiFile psiFile) {
    myPsiFile = psiFile;
  }

  public PsiFile getPsiFile() {
    return myPsiFile;
  }
}
