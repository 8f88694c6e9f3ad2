// Stand-in for the host IDE's string utilities: only the members this code calls.
package com.intellij.openapi.util.text;

import java.util.Locale;

public final class Strings {
  public static String toLowerCase(String text) {
    return text == null ? null : text.toLowerCase(Locale.ROOT);
  }
}
