// Stand-in for the host IDE's JavaScript dialects: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

/** JavaScript (with JSX), TypeScript and TSX; other dialects extend it. */
public class JSLanguageDialect extends Language {
  public static final JSLanguageDialect JSX = new JSLanguageDialect("JSX Harmony", new DialectOptionHolder(true, false));
  public static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", new DialectOptionHolder(false, true));
  public static final JSLanguageDialect FLOW = new JSLanguageDialect("Flow JS", new DialectOptionHolder(true, false));
  public static final JSLanguageDialect TSX = new JSLanguageDialect("TypeScript JSX", new DialectOptionHolder(true, true));

  private final DialectOptionHolder myOptionHolder;

  protected JSLanguageDialect(String id, DialectOptionHolder optionHolder) {
    super(id);
    myOptionHolder = optionHolder;
  }

  public DialectOptionHolder getOptionHolder() {
    return myOptionHolder;
  }

  public static JSLanguageDialect forExtension(String extension) {
    return switch (extension) {
      case "ts" -> TYPESCRIPT;
      case "tsx" -> TSX;
      default -> JSX;
    };
  }
}
