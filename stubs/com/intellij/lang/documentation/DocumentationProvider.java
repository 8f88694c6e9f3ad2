// Stand-in for the host IDE's documentation providers: only the members this code calls.
package com.intellij.lang.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public interface DocumentationProvider {
  default String generateDoc(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    return null;
  }

  default PsiElement getCustomDocumentationElement(Editor editor, PsiFile file, PsiElement contextElement, int targetOffset) {
    return null;
  }
}
