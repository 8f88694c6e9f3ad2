// Stand-in for the host IDE's TypeScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;

public interface TypeScriptFunction extends JSFunction {
  default boolean isOverloadDeclaration() {
    return false;
  }

  default boolean isOverloadImplementation() {
    return false;
  }

  default TypeScriptFunction[] getOverloadDeclarations() {
    return new TypeScriptFunction[0];
  }
}
