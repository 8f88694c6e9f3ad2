// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

/** `{ name }` of an import or export: its reference resolves to the module's declaration. */
public interface ES6ImportExportSpecifier extends ES6ImportExportDeclarationPart {
  default ResolveResult[] multiResolve(boolean incompleteCode) {
    PsiReference reference = getReference();
    PsiElement element = reference == null ? null : reference.resolve();
    return element == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new JSResolveResult(element)};
  }
}
