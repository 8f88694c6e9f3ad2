// Stand-in for the host IDE's JavaScript dialect options: only the members this code calls.
package com.intellij.lang.javascript;

public final class DialectOptionHolder {
  public static final DialectOptionHolder JS_WITHOUT_JSX = new DialectOptionHolder();
}
