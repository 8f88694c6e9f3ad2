// Stand-in for the host IDE's line separators: only the members this code calls.
package com.intellij.util;

public enum LineSeparator {
  LF("\n"), CRLF("\r\n");

  private final String separator;

  LineSeparator(String separator) {
    this.separator = separator;
  }

  public String getSeparatorString() {
    return separator;
  }

  public static LineSeparator getSystemLineSeparator() {
    return System.lineSeparator().equals("\r\n") ? CRLF : LF;
  }
}
