// Stand-in for the host IDE's JSX support: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXNamespaceReference;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;

import java.util.Collection;
import java.util.List;

public final class JSXXmlExtension {
  public static boolean hasQualifiedName(XmlTag tag) {
    return tag.getName().contains(".");
  }

  /** The elements that a resolved tag stands for: what an import binding imports, else the element itself. */
  public static Collection<PsiElement> expandElements(PsiElement resolved, boolean flag) {
    if (resolved instanceof ES6ImportedBinding binding) return binding.findReferencedElements();
    return resolved == null ? List.of() : List.of(resolved);
  }

  /** A qualified tag's qualifier reference; tags here are resolved by their full name. */
  public static JSXNamespaceReference getQualifierReference(XmlTag tag) {
    return null;
  }

  public static GlobalSearchScope getResolveScopeForIndexProcessing(XmlTag tag, boolean qualified) {
    return JSResolveUtil.getResolveScope(tag);
  }

  public static JSType getType(XmlAttributeDescriptor descriptor) {
    return descriptor instanceof JSXAttributeDescriptor ? ((JSXAttributeDescriptor)descriptor).getSignature().getJSType() : null;
  }

  public static JSType getPropType(PsiElement element) {
    if (element instanceof JSImplicitElement) return ((JSImplicitElement)element).getJSType();
    return element instanceof JSTypeOwner ? ((JSTypeOwner)element).getJSType() : null;
  }
}
