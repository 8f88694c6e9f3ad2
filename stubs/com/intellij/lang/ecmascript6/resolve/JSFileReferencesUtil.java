// Stand-in for the host IDE's ES6 module resolve: only the members this code calls.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JSFileReferencesUtil {
  /** What the registered module reference contributors resolve the module name to. */
  public static Collection<PsiElement> resolveModuleReference(PsiElement place, String moduleName) {
    List<PsiElement> result = new ArrayList<>();
    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.EP_NAME.getExtensionList()) {
      if (!contributor.isApplicable(place)) continue;
      for (PsiReference reference : contributor.getAllReferences(moduleName, place, 0, null)) {
        PsiElement element = reference == null ? null : reference.resolve();
        if (element != null) result.add(element);
      }
    }
    return result;
  }
}
