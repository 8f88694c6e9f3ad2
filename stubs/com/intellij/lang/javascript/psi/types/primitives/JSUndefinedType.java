// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSUndefinedType extends JSVoidType {
  public JSUndefinedType(JSTypeSource source) {
    super("undefined", source);
  }
}
