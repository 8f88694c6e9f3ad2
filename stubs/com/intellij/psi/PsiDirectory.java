// Stand-in for the host IDE's PSI directories: only the members this code calls. A directory of files on disk.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.FakePsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDirectory extends FakePsiElement {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectory(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  public @Nullable PsiFile findFile(@NotNull String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || child.isDirectory() ? null : myManager.findFile(child);
  }

  /** Creates an empty file [name] on disk in this directory. */
  public @NotNull PsiFile createFile(@NotNull String name) {
    try {
      // An existing file of that name is returned here, unlike the IDE, which throws
      // IncorrectOperationException; an I/O failure comes out as UncheckedIOException.
      return myManager.findFile(myFile.findOrCreateChildData(this, name));
    }
    catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  public @Nullable PsiDirectory getParentDirectory() {
    return getParent();
  }

  public PsiDirectory @NotNull [] getSubdirectories() {
    VirtualFile[] children = myFile.getChildren();
    return java.util.Arrays.stream(children).filter(VirtualFile::isDirectory).map(it -> new PsiDirectory(myManager, it)).toArray(PsiDirectory[]::new);
  }

  public @NotNull VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public @Nullable PsiDirectory getParent() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : new PsiDirectory(myManager, parent);
  }

  @Override
  public @NotNull Project getProject() {
    return myManager.getProject();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiDirectory && ((PsiDirectory)o).myFile.equals(myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }
}
