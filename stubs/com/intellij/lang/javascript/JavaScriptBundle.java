// Stand-in for the host IDE's JavaScript messages: only the members this code calls.
package com.intellij.lang.javascript;

public final class JavaScriptBundle {
  /** The host's JavaScript messages are not shipped; a key stands for its text. */
  public static String message(String key, Object... params) {
    return key;
  }
}
