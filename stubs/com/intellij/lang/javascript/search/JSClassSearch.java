// Stand-in for the host IDE's JavaScript class search: only the members this code calls.
package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JSClassSearch {
  /** The classes of the project's files that extend the class (directly, or also further down when not [direct]). */
  public static Query<JSClass> searchClassInheritors(JSClass parent, boolean direct) {
    List<JSClass> found = new ArrayList<>();
    for (JSFileImpl file : JSFileImpl.getFiles(parent.getProject())) {
      for (JSClass candidate : PsiTreeUtil.findChildrenOfType(file, JSClass.class)) {
        if (Arrays.asList(candidate.getSupers()).contains(parent)) found.add(candidate);
      }
    }
    if (!direct) {
      for (int i = 0; i < found.size(); i++) {
        for (JSClass inheritor : searchClassInheritors(found.get(i), true)) {
          if (!found.contains(inheritor)) found.add(inheritor);
        }
      }
    }
    return found::iterator;
  }
}
