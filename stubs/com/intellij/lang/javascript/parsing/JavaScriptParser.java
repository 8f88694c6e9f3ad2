// Stand-in for the host IDE's JavaScript parser: only the members this code calls. Without the host's grammar, the
// script's tokens go under the file node.
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.psi.tree.IElementType;

public class JavaScriptParser<E, S, F, T> {
  private final PsiBuilder myBuilder;

  public JavaScriptParser(JSLanguageDialect dialect, PsiBuilder builder) {
    myBuilder = builder;
  }

  public void parseJS(IElementType root) {
    PsiBuilder.Marker file = myBuilder.mark();
    while (!myBuilder.eof()) myBuilder.advanceLexer();
    file.done(root);
  }
}
