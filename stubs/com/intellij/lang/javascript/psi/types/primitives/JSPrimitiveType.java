// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public abstract class JSPrimitiveType extends JSTypeBaseImpl {
  private final String myName;

  protected JSPrimitiveType(String name, JSTypeSource source) {
    super(source);
    myName = name;
  }

  @Override
  public String getTypeText() {
    return myName;
  }
}
