// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSVoidType extends JSPrimitiveType {
  public JSVoidType(String name, JSTypeSource source) {
    super(name, source);
  }
}
