// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface ES6ImportExportDeclarationPart extends JSElement {
  default ES6ImportExportDeclaration getDeclaration() {
    return PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }
}
