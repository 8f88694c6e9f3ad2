// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

public class JSUnionType extends JSCompositeTypeImpl {
  public JSUnionType(JSTypeSource source, List<? extends JSType> types) {
    super(source, types, " | ");
  }
}
