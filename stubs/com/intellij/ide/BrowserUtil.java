// Stand-in for the host IDE's browser launcher: only the members this code calls.
package com.intellij.ide;

import org.jetbrains.annotations.Nullable;

public final class BrowserUtil {
  /** There is no browser to open here. */
  public static void browse(@Nullable String url) {
  }
}
