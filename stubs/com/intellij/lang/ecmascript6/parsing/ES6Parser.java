// Stand-in for the host IDE's ECMAScript 6 parser: only the members this code calls.
package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.parsing.JavaScriptParser;

public class ES6Parser extends JavaScriptParser<Object, Object, Object, Object> {
  public ES6Parser(JSLanguageDialect dialect, PsiBuilder builder) {
    super(dialect, builder);
  }
}
