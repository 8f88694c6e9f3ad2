// Stand-in for the host IDE's TypeScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSReferenceExpression;

public interface TypeScriptSingleType extends JSTypeDeclaration {
  /** The type's name before its type arguments, as a reference. */
  default JSReferenceExpression getReferenceExpression() {
    return com.intellij.lang.javascript.psi.impl.JSTreeElementsKt.ref(getText().replaceFirst("<.*", "").trim());
  }

  /** The type arguments of `Name<A, B>`. */
  default JSTypeDeclaration[] getTypeArguments() {
    String text = getText();
    int open = text.indexOf('<');
    if (open < 0 || !text.endsWith(">")) return new JSTypeDeclaration[0];
    return java.util.Arrays.stream(text.substring(open + 1, text.length() - 1).split(","))
      .map(argument -> new com.intellij.lang.javascript.psi.impl.TsSingleType(argument.trim())).toArray(JSTypeDeclaration[]::new);
  }

  default String getQualifiedTypeName() {
    return getText();
  }
}
