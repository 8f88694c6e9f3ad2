// Stand-in for the host IDE's TypeScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.typescript;

public class TypeScriptGenericDeclarationTypeImpl {
}
