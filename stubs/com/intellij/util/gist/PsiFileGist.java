// Stand-in for the host IDE's per-file data: only the members this code calls.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;

public interface PsiFileGist<T> {
  T getFileData(PsiFile file);
}
