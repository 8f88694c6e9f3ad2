// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi;

import java.util.List;

public interface JSFunctionType extends JSType {
  List<JSParameterTypeDecorator> getParameters();

  JSType getReturnType();

  default JSFunctionItem getSourceFunctionItem() {
    return getSource().getSourceElement() instanceof JSFunctionItem ? (JSFunctionItem)getSource().getSourceElement() : null;
  }
}
