// Stand-in for the host IDE's file-system registry (local files only): only the members this code calls.
package com.intellij.openapi.vfs;

import java.io.File;

public final class VirtualFileManager {
  /**
   * This tracker's count never changes, unlike the host's, which moves when files are created,
   * deleted or renamed, so nothing cached against it is invalidated by file changes.
   */
  public static final com.intellij.openapi.util.ModificationTracker VFS_STRUCTURE_MODIFICATIONS =
    com.intellij.openapi.util.ModificationTracker.NEVER_CHANGED;
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public static String extractProtocol(String url) {
    int i = url.indexOf("://");
    return i < 0 ? null : url.substring(0, i);
  }

  public VirtualFile findFileByUrl(String url) {
    if (!"file".equals(extractProtocol(url))) return null;
    File file = new File(VfsUtilCore.urlToPath(url));
    return file.exists() ? new VirtualFile(file) : null;
  }

  public static String extractPath(String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  public static String constructUrl(String protocol, String path) {
    return protocol + "://" + path;
  }
}
