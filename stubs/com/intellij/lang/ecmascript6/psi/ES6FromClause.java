// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/** `from "module"`: the reference text is the quoted module name. */
public interface ES6FromClause extends JSElement {
  default String getReferenceText() {
    String text = getText();
    return text.startsWith("from") ? text.substring(4).trim() : text;
  }
}
