// Stand-in for the host IDE's JavaScript code style: only the members this code calls.
package com.intellij.lang.javascript.formatter;

import com.intellij.psi.PsiElement;

/** The formatter is not rebuilt: the settings are kept and read by nobody. */
public final class JSCodeStyleSettings {
  private static final JSCodeStyleSettings INSTANCE = new JSCodeStyleSettings();

  public boolean FORCE_SEMICOLON_STYLE;
  public boolean FORCE_QUOTE_STYlE;

  /** Statements end with a semicolon. */
  public static String getSemicolon(PsiElement element) {
    return ";";
  }

  public static JSCodeStyleSettings getSettings(PsiElement element) {
    return INSTANCE;
  }
}
