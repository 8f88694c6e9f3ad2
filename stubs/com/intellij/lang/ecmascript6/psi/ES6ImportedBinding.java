// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.Collection;
import java.util.List;

/** `import Name from "module"`: the binding's reference resolves to the module's declaration. */
public interface ES6ImportedBinding extends ES6ImportExportDeclarationPart {
  default String getDeclaredName() {
    return getName();
  }

  default Collection<PsiElement> findReferencedElements() {
    PsiReference reference = getReference();
    PsiElement element = reference == null ? null : reference.resolve();
    return element == null ? List.of() : List.of(element);
  }
}
