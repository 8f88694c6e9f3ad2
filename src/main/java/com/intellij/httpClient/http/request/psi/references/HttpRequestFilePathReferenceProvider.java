/*
 * createReferences adds at most one FilePathReference, covering the trimmed path text, and adds
 * nothing for blank text. The reference resolves only when asked: it looks the path up in the
 * local file system and maps the found entry to PSI through PsiManager.
 */
package com.intellij.httpClient.http.request.psi.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * References of a file path written in a request file: the path, absolute or relative to the
 * request file's folder, names a file (or, unless only files are asked for, a folder).
 */
public class HttpRequestFilePathReferenceProvider {
  public void createReferences(@NotNull PsiElement filePath, @NotNull List<PsiReference> references, boolean fileReferenceOnly) {
    String text = filePath.getText();
    String path = text.trim();
    if (path.isEmpty()) return;
    // The trimmed path first occurs right after the leading whitespace, so `  out.json ` gives the
    // range 2 to 10 within the element.
    int start = text.indexOf(path);
    references.add(new FilePathReference(filePath, new TextRange(start, start + path.length()), path, fileReferenceOnly));
  }

  private static final class FilePathReference extends PsiReferenceBase<PsiElement> {
    private final String myPath;
    private final boolean myFileOnly;

    private FilePathReference(@NotNull PsiElement element, @NotNull TextRange range, @NotNull String path, boolean fileOnly) {
      super(element, range);
      myPath = path;
      myFileOnly = fileOnly;
    }

    @Override
    public @Nullable PsiElement resolve() {
      VirtualFile file;
      if (OSAgnosticPathUtil.isAbsolute(myPath)) {
        file = LocalFileSystem.getInstance().findFileByPath(myPath);
      }
      else {
        // getOriginalFile lets a copy of the request file, such as one made for completion,
        // resolve against the real file's folder. A file with no virtual file resolves nothing.
        VirtualFile requestFile = myElement.getContainingFile().getOriginalFile().getVirtualFile();
        VirtualFile dir = requestFile != null ? requestFile.getParent() : null;
        // For `data/in.json` in `/p/req.http`, the lookup is `/p/data/in.json`.
        file = dir != null ? LocalFileSystem.getInstance().findFileByPath(dir.getPath() + "/" + myPath) : null;
      }
      if (file == null) return null;
      PsiManager manager = PsiManager.getInstance(myElement.getProject());
      // A found folder becomes a PsiDirectory, or null when fileReferenceOnly was set; a path that
      // finds nothing gives null above.
      if (file.isDirectory()) return myFileOnly ? null : manager.findDirectory(file);
      return manager.findFile(file);
    }
  }
}
