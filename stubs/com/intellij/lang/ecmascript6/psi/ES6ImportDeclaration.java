// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
  default ES6ImportSpecifier[] getImportSpecifiers() {
    return com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(this, ES6ImportSpecifier.class).toArray(new ES6ImportSpecifier[0]);
  }

  default ES6ImportedBinding[] getImportedBindings() {
    return com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(this, ES6ImportedBinding.class).toArray(new ES6ImportedBinding[0]);
  }
}
