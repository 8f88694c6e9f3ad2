// Stand-in for the host IDE's PSI files: only the members this code calls.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement, com.intellij.openapi.util.UserDataHolder {
  VirtualFile getVirtualFile();

  @Override
  @Nullable PsiDirectory getParent();

  @NotNull String getName();

  default PsiManager getManager() {
    return getViewProvider().getManager();
  }

  default PsiDirectory getContainingDirectory() {
    return getParent();
  }

  /**
   * This is always the file itself here; the IDE gives the file that a copy was made from.
   */
  default @NotNull PsiFile getOriginalFile() {
    return this;
  }

  @NotNull FileType getFileType();

  @NotNull FileViewProvider getViewProvider();

  default com.intellij.openapi.editor.Document getFileDocument() {
    return PsiDocumentManager.getInstance(getProject()).getDocument(this);
  }
}
