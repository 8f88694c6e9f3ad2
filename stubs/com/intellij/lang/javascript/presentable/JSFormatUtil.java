// Stand-in for the host IDE's JavaScript presentation: only the members this code calls.
package com.intellij.lang.javascript.presentable;

public final class JSFormatUtil {
  public static String getDefaultMemberName() {
    return "default";
  }
}
