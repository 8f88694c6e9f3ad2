// Stand-in for the host IDE's TypeScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;

/** A written type; its type is the one the declaration stands for. */
public interface JSTypeDeclaration extends JSElement {
  JSType getJSType();
}
