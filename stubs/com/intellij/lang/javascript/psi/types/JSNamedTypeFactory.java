// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;

public final class JSNamedTypeFactory {
  /** A keyword name gives its keyword type; any other a named type. */
  public static JSType createType(String name, JSTypeSource source, JSContext context) {
    JSType special = JSSpecialNamedTypeImpl.getSpecialType(name, source, JSTypeContext.INSTANCE, false);
    return special != null ? special : new JSNamedType(name, source);
  }

  public static JSType createType(String name, JSTypeSource source, JSTypeContext context) {
    return createType(name, source, JSContext.INSTANCE);
  }

  public static JSType createFunctionType(JSTypeSource source) {
    return new JSNamedType("Function", source);
  }

  public static JSNamespace createNamespace(JSQualifiedName name, JSTypeSource source, JSTypeContext context, boolean flag) {
    return new JSNamespaceImpl(name, source);
  }
}
