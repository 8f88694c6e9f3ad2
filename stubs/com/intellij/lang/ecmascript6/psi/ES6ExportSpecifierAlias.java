// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

public interface ES6ExportSpecifierAlias extends ES6ImportExportDeclarationPart {
  default PsiElement findAliasedElement() {
    return getParent() instanceof ES6ExportSpecifier ? ((ES6ExportSpecifier)getParent()).getReference().resolve() : null;
  }
}
