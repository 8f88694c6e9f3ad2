// Stand-in for the host IDE's JSX support: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlTag;

import java.util.Collection;
import java.util.Set;

/** How a JSX library resolves tags; the host asks the first applicable registered implementation. */
public interface JSXImplementation {
  ExtensionPointName<JSXImplementation> EP_NAME = ExtensionPointName.create("JavaScript.jsxImplementation");

  ResolveResult[] resolveTagOrComponent(XmlTag context);

  JSXComponent resolveComponent(XmlTag context);

  PsiElement getContext(PsiElement localOrImported);

  Set<VirtualFile> getLibraries();

  Collection<PsiElement> resolveCall(JSCallExpression result);

  boolean isApplicable(PsiElement psiElement);

  JSType getJsxChildInstance(PsiElement scopeElement, String name);

  JSXNamespaceInfo calcNamespaceInfo(PsiElement context);

  static JSXImplementation forElement(PsiElement element) {
    for (JSXImplementation implementation : EP_NAME.getExtensionList()) {
      if (implementation.isApplicable(element)) return implementation;
    }
    return null;
  }

  static JSXComponent getComponent(XmlTag tag) {
    return forElement(tag).resolveComponent(tag);
  }

  static PsiElement getContextElement(PsiElement element) {
    JSXImplementation implementation = forElement(element);
    return implementation == null ? element : implementation.getContext(element);
  }

  /** The scope of the implementation's library files. */
  static GlobalSearchScope createLibraryScope(PsiElement element) {
    JSXImplementation implementation = forElement(element);
    Set<VirtualFile> files = implementation == null ? Set.of() : implementation.getLibraries();
    return GlobalSearchScope.filesScope(element.getProject(), files);
  }
}
