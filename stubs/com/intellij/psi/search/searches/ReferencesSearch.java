// Stand-in for the host IDE's reference search: only the members this code calls.
package com.intellij.psi.search.searches;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.psi.impl.JSTreeElementsKt;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

/** Walks the project's JavaScript files for the references (and reference expressions) that resolve to the element. */
public final class ReferencesSearch {
  /**
   * The scope is ignored here; the IDE's search keeps to it.
   */
  public static Query<PsiReference> search(PsiElement element, SearchScope scope) {
    List<PsiReference> found = new ArrayList<>();
    for (JSFileImpl file : JSFileImpl.getFiles(element.getProject())) {
      PsiTreeUtil.processElements(file, e -> {
        for (PsiReference reference : e.getReferences()) {
          if (reference.resolve() == element) found.add(reference);
        }
        if (e instanceof JSReferenceExpression expression && expression.resolve() == element) found.add(JSTreeElementsKt.resolvingTo(e, element));
        return true;
      });
    }
    return found::iterator;
  }
}
