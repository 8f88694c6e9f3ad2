// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.types.JSContext;

public interface JSField extends JSFieldVariable, JSAttributeListOwner {
  @Override
  default JSContext getJSContext() {
    JSAttributeList list = getAttributeList();
    return list != null && list.hasModifier(JSAttributeList.ModifierType.STATIC) ? JSContext.STATIC : JSContext.INSTANCE;
  }
}
