// Stand-in for the host IDE's JavaScript highlighting: only the members this code calls.
package com.intellij.lang.javascript.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class JSHighlighter {
  public static final TextAttributesKey JSX_CLIENT_COMPONENT = TextAttributesKey.createTextAttributesKey("JSX_CLIENT_COMPONENT");
}
