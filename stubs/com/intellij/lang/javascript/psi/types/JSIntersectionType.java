// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

public class JSIntersectionType extends JSCompositeTypeImpl {
  public JSIntersectionType(JSTypeSource source, List<? extends JSType> types) {
    super(source, types, " & ");
  }
}
