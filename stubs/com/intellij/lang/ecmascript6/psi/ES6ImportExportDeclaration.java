// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

public interface ES6ImportExportDeclaration extends JSElement {
  enum ImportExportPrefixKind { IMPORT, EXPORT, TYPE }

  default ES6FromClause getFromClause() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, ES6FromClause.class);
  }
}
