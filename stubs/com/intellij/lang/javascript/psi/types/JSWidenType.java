// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

public class JSWidenType extends JSTypeBaseImpl {
  private final JSType myOriginal;

  public JSWidenType(JSType original, JSTypeSource source) {
    super(source);
    myOriginal = original;
  }

  public JSType getOriginalType() {
    return myOriginal;
  }

  @Override
  public String getTypeText() {
    return myOriginal.getTypeText();
  }
}
