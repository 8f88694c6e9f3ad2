// Stand-in for the host IDE's JavaScript dialect options: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

public final class DialectOptionHolder {
  public static final DialectOptionHolder JS_WITHOUT_JSX = new DialectOptionHolder(false, false);

  public final boolean isJSX;
  public final boolean isTSX;
  public final boolean isTypeScript;
  /**
   * Always false here, even for the Flow dialect, unlike the platform's Flow holder.
   */
  public final boolean isFlow = false;

  public DialectOptionHolder(boolean isJSX, boolean isTypeScript) {
    this.isJSX = isJSX;
    this.isTypeScript = isTypeScript;
    this.isTSX = isJSX && isTypeScript;
  }

  public boolean isJavaScript() {
    return !isTypeScript;
  }

  public boolean hasFeature(JSLanguageFeature feature) {
    return feature == JSLanguageFeature.LET_DEFINITIONS || isTypeScript;
  }
}
