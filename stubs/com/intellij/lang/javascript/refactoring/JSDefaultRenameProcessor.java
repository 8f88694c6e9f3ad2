// Stand-in for the host IDE's JavaScript rename extension: only the members this code calls.
package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;

import java.util.Map;

public class JSDefaultRenameProcessor {
  public static final ExtensionPointName<JSDefaultRenameProcessor> EP_NAME = ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  public boolean canProcessElement(PsiElement element) {
    return false;
  }

  public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
    return element;
  }

  /** Adds what else the rename renames; the default renames only the element. */
  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames, SearchScope scope) {
  }
}
