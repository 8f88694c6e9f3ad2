// Stand-in for the host IDE's JavaScript resolve utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

public class ES6QualifiedNameResolver {
  private final PsiElement myContext;

  public ES6QualifiedNameResolver(PsiElement context, boolean flag) {
    myContext = context;
  }

  /** A name visible from the context; qualified names resolve their first part only. */
  public Collection<PsiElement> resolveQualifiedName(String name) {
    PsiElement element = JSStubBasedPsiTreeUtil.resolveLocally(name.contains(".") ? name.substring(0, name.indexOf('.')) : name, myContext);
    return element == null ? List.of() : List.of(element);
  }
}
