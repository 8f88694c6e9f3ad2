// Stand-in for the host IDE's JSX namespaces: only the members this code calls.
package com.intellij.lang.typescript.imports;

import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.psi.PsiElement;

public final class JSXNamespaceProvider {
  public static JSXNamespaceInfo getDefaultNamespace(PsiElement scope) {
    JSXImplementation implementation = JSXImplementation.forElement(scope);
    return implementation == null ? new JSXNamespaceInfo(null, null) : implementation.calcNamespaceInfo(scope);
  }
}
