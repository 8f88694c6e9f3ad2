// Stand-in for the host IDE's path checks: only the members this code calls.
package com.intellij.openapi.util.io;

public final class OSAgnosticPathUtil {
  public static boolean isAbsolute(String path) {
    return path.startsWith("/") || path.startsWith("\\") || path.matches("^[A-Za-z]:[/\\\\].*");
  }
}
