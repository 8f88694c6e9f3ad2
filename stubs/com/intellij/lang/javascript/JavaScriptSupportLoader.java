// Stand-in for the host IDE's JavaScript languages: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public final class JavaScriptSupportLoader {
  /**
   * The same dialect as JSX_HARMONY here, unlike the host.
   */
  public static final Language ECMA_SCRIPT_6 = JSLanguageDialect.JSX;
  public static final Language JSX_HARMONY = JSLanguageDialect.JSX;
  public static final Language TYPESCRIPT_JSX = JSLanguageDialect.TSX;
  public static final Language FLOW_JS = JSLanguageDialect.FLOW;
}
