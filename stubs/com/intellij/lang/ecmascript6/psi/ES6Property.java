// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSProperty;

public interface ES6Property extends JSProperty {
  /** `{x}` for `{x: x}`: the property has no text of its own beyond its value. */
  default boolean isShorthanded() {
    return getValue() != null && getText().equals(getValue().getText());
  }
}
