// Stand-in for the host IDE's JavaScript language levels: only the members this code calls.
package com.intellij.lang.javascript.dialects;

public enum JSLanguageLevel {
  ES6, JSX;

  public static JSLanguageLevel getLevelForJSX() {
    return JSX;
  }
}
