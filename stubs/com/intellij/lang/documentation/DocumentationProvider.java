// Stand-in for the host IDE's documentation providers: only the members this code calls.
package com.intellij.lang.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.List;

public interface DocumentationProvider {
  ExtensionPointName<DocumentationProvider> EP_NAME = ExtensionPointName.create("com.intellij.documentationProvider");

  default List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    return null;
  }

  default String generateDoc(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default PsiElement getCustomDocumentationElement(Editor editor, PsiFile file, PsiElement contextElement, int targetOffset) {
    return null;
  }
}
