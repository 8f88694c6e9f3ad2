// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;

public final class JSSpecialNamedTypeImpl {
  /** The keyword types by name; null for any other name. */
  public static JSType getSpecialType(String name, JSTypeSource source, JSTypeContext context, boolean flag) {
    return switch (name) {
      case "string" -> new JSStringType(source);
      case "number" -> new JSNumberType(source);
      case "boolean" -> new JSBooleanType(source);
      case "undefined" -> new com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType(source);
      // "null" becomes a void type here; the IDE has a separate null type.
      case "void", "null" -> new JSVoidType(name, source);
      case "any" -> JSAnyType.get(source);
      default -> null;
    };
  }
}
