// Stand-in for the host IDE's ES6 module resolve: only the members this code calls.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ES6PsiUtil {
  /** The declarations of a name in the given modules. */
  public static ResolveResult[] resolveSymbolInModules(String name, PsiElement place, Collection<PsiElement> modules) {
    List<ResolveResult> results = new ArrayList<>();
    for (PsiElement module : modules) {
      PsiElement element = JSStubBasedPsiTreeUtil.resolveLocally(name, module);
      if (element != null) results.add(new JSResolveResult(element));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The module (file) an element is declared in. */
  public static PsiElement findExternalModule(PsiElement element) {
    return element.getContainingFile();
  }

  /** Where declarations of a module go: its file. */
  public static com.intellij.lang.javascript.psi.JSElement getExportScope(PsiElement element) {
    return element.getContainingFile() instanceof com.intellij.lang.javascript.psi.JSFile file ? file : null;
  }
}
