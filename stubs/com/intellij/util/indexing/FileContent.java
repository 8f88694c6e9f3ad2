// Stand-in for the host IDE's indexed file content: only the members this code calls.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public final class FileContent {
  private final VirtualFile myFile;
  private final PsiFile myPsiFile;

  public FileContent(VirtualFile file, PsiFile psiFile) {
    myFile = file;
    myPsiFile = psiFile;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public PsiFile getPsiFile() {
    return myPsiFile;
  }
}
