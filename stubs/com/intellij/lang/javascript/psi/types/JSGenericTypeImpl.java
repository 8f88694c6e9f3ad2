// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

public class JSGenericTypeImpl extends JSTypeBaseImpl {
  private final JSType myType;
  private final List<JSType> myArguments;

  public JSGenericTypeImpl(JSTypeSource source, JSType type, List<JSType> arguments) {
    super(source);
    myType = type;
    myArguments = arguments;
  }

  public JSType getType() {
    return myType;
  }

  public List<JSType> getArguments() {
    return myArguments;
  }

  @Override
  public String getTypeText() {
    return myType.getTypeText() + "<" + String.join(", ", myArguments.stream().map(JSType::getTypeText).toList()) + ">";
  }
}
