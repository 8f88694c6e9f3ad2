// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

public class JSArrayTypeImpl extends JSTypeBaseImpl implements JSArrayType {
  private final JSType myType;

  public JSArrayTypeImpl(JSType type, JSTypeSource source) {
    super(source);
    myType = type;
  }

  @Override
  public JSType getType() {
    return myType;
  }

  @Override
  public String getTypeText() {
    return myType.getTypeText() + "[]";
  }
}
