// Stand-in for the host IDE's TypeScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

public interface TypeScriptSingleType extends JSTypeDeclaration {
  default String getQualifiedTypeName() {
    return getText();
  }
}
