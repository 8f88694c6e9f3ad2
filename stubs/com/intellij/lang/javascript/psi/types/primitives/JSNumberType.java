// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSNumberType extends JSPrimitiveType {
  public JSNumberType(JSTypeSource source) {
    super("number", source);
  }
}
