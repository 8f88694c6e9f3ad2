// Stand-in for the host IDE's JSX resolve utilities: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import java.util.Collection;
import java.util.List;

public final class JSXResolveUtil {
  /** Component names start with an upper-case letter or are qualified. */
  public static boolean isComponentName(String name) {
    return name != null && !name.isEmpty() && (Character.isUpperCase(name.charAt(0)) || name.contains("."));
  }

  public static boolean isJSXContextPlace(PsiElement place) {
    return PsiTreeUtil.getParentOfType(place, XmlTag.class, false) != null;
  }

  /** A top-level tag name resolves to the declaration of that name visible from the tag. */
  public static ResolveResult[] resolveTopLevelName(XmlTag tag, String name) {
    PsiElement element = JSStubBasedPsiTreeUtil.resolveLocally(name, tag);
    return element == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new JSResolveResult(element)};
  }

  public static Collection<PsiElement> expandReferenceElements(XmlTag tag, JSXNamespaceReference reference) {
    PsiElement element = reference.resolve();
    return element == null ? List.of() : List.of(element);
  }

  public static ResolveResult[] resolveNestedName(XmlTag tag, String name, Collection<PsiElement> elements,
                                                  JSXNamespaceReference reference) {
    // Always empty in this stub, while the host resolves the name among the qualifier's elements.
    return ResolveResult.EMPTY_ARRAY;
  }
}
