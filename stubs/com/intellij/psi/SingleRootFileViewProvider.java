// Stand-in for the host IDE's single-language file views: only the members this code calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public final class SingleRootFileViewProvider {
  /** Files above this size get no PSI in the host (2.5 MB). */
  private static final long MAX_INTELLISENSE_FILESIZE = 2_560_000;

  public static boolean isTooLargeForIntelligence(VirtualFile file) {
    return file.toNioPath().toFile().length() > MAX_INTELLISENSE_FILESIZE;
  }
}
