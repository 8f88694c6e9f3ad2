// Stand-in for the host IDE's JavaScript module references extension: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface JSModuleReferenceContributor {
  ExtensionPointName<JSModuleReferenceContributor> EP_NAME = ExtensionPointName.create("JavaScript.moduleReferenceContributor");

  PsiReference[] getAllReferences(String unquotedRefText, PsiElement host, int offset, PsiReferenceProvider provider);

  default boolean isApplicable(PsiElement host) {
    return true;
  }

  default List<JSImportDescriptor> getAdditionalDescriptors(JSImportPathConfiguration configuration, JSImportDescriptor baseDescriptor) {
    return List.of();
  }

  /** What this contributor's references for the module name resolve to. */
  default Collection<PsiElement> resolveReferences(PsiElement host, String unquotedRefText) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiReference reference : getAllReferences(unquotedRefText, host, 0, null)) {
      PsiElement element = reference == null ? null : reference.resolve();
      if (element != null) result.add(element);
    }
    return result;
  }
}
