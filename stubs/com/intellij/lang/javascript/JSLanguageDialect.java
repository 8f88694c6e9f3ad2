// Stand-in for the host IDE's JavaScript dialects: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public abstract class JSLanguageDialect extends Language {
  protected JSLanguageDialect(String id, DialectOptionHolder optionHolder) {
    super(id);
  }
}
