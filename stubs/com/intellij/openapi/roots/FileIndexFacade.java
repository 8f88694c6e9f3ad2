// Stand-in for the host IDE's project file index: only the members this code calls. No file is ignored or excluded.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileIndexFacade {
  private static final FileIndexFacade INSTANCE = new FileIndexFacade();

  public static FileIndexFacade getInstance(Project project) {
    return INSTANCE;
  }

  public boolean isUnderIgnored(VirtualFile file) {
    return false;
  }

  public boolean isExcludedFile(VirtualFile file) {
    return false;
  }
}
