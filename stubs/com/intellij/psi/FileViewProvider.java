// Stand-in for the host IDE's file view providers: only the members this code calls.
// Holds a file's text and, for files on disk, the virtual file it came from.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final String myName;
  private CharSequence myContents;

  public FileViewProvider(@NotNull PsiManager manager, @Nullable VirtualFile virtualFile, @NotNull String name, @NotNull CharSequence contents) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myName = name;
    myContents = contents;
  }

  public @NotNull PsiManager getManager() {
    return myManager;
  }

  public @Nullable VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** For a file on disk, the document that PsiDocumentManager keeps for it. */
  public @Nullable com.intellij.openapi.editor.Document getDocument() {
    PsiFile file = myVirtualFile == null ? null : myManager.findFile(myVirtualFile);
    // When the file is not found, each call makes a new document. The host IDE keeps one document
    // per file.
    return file == null ? new com.intellij.openapi.editor.Document(getContents()) : PsiDocumentManager.getInstance(myManager.getProject()).getDocument(file);
  }

  public @NotNull CharSequence getContents() {
    return myContents;
  }

  /** The file's text changed (an edited tree or a committed document). */
  public void setContents(@NotNull CharSequence contents) {
    myContents = contents;
  }
}
