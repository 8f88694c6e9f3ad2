// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

public class JSQualifiedReferenceType extends JSTypeBaseImpl implements JSEvaluableOnlyType {
  private final String myName;
  private final JSType myQualifier;

  public JSQualifiedReferenceType(String name, JSType qualifier, JSTypeSource source) {
    super(source);
    myName = name;
    myQualifier = qualifier;
  }

  @Override
  public String getTypeText() {
    return myQualifier.getTypeText() + "." + myName;
  }
}
