// Stand-in for the host IDE's JavaScript structure view: only the members this code calls.
package com.intellij.lang.javascript.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface JSFrameworkSpecificNodeProvider {
  boolean accept(PsiElement psiElement);

  String getName(PsiElement psiElement);

  List<StructureViewTreeElement> getNodes(PsiElement psiElement, JSNodeFactory nodeFactory);
}
