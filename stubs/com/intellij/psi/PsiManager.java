// Stand-in for the host IDE's PSI manager: only the members this code calls.
// Opens files on disk as PSI files of the file type registered for their extension.
package com.intellij.psi;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class PsiManager {
  private final Project myProject;
  private final Map<VirtualFile, PsiFile> myFiles = new ConcurrentHashMap<>();

  public PsiManager(Project project) {
    myProject = project;
  }

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    return project.getService(PsiManager.class);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /** Puts a file whose tree another stand-in built (no parser here) beside the parsed ones. */
  public void putFile(@NotNull VirtualFile file, @NotNull PsiFile psiFile) {
    myFiles.put(file, psiFile);
  }

  public @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file) {
    return file.isDirectory() ? new PsiDirectory(this, file) : null;
  }

  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    if (myFiles.containsKey(file)) return myFiles.get(file);
    FileType fileType = file.getFileType();
    // A type without a language gives null in this stub; the host returns a binary PSI file
    // instead.
    if (!(fileType instanceof LanguageFileType)) return null;
    return myFiles.computeIfAbsent(file, f -> {
      try {
        return LanguageParserDefinitions.INSTANCE.forLanguage(((LanguageFileType)fileType).getLanguage())
          .createFile(new FileViewProvider(this, f, f.getName(), f.contentsToString()));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
  }
}
