// Stand-in for the host IDE's file-system URL utilities: only the members this code calls.
package com.intellij.openapi.vfs;

import java.io.IOException;

public final class VfsUtilCore {
  public static String urlToPath(String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  public static String pathToUrl(String path) {
    return "file://" + path.replace('\\', '/');
  }

  public static String loadText(VirtualFile file) throws IOException {
    return file.contentsToString();
  }
}
