// Stand-in for the host IDE's per-file data store: only the members this code calls. Data is computed on each call,
// not stored.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import com.intellij.util.io.DataExternalizer;

import java.util.function.Function;

public final class GistManager {
  private static final GistManager INSTANCE = new GistManager();

  public static GistManager getInstance() {
    return INSTANCE;
  }

  public <T> PsiFileGist<T> newPsiFileGist(String id, int version, DataExternalizer<T> externalizer, Function<PsiFile, T> calculator) {
    return calculator::apply;
  }
}
