// Stand-in for the host IDE's JSX resolve utilities: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.psi.PsiReference;

public interface JSXNamespaceReference extends PsiReference {
}
