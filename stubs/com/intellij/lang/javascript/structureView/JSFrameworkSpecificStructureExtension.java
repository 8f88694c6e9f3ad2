// Stand-in for the host IDE's JavaScript structure view: only the members this code calls.
package com.intellij.lang.javascript.structureView;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface JSFrameworkSpecificStructureExtension {
  ExtensionPointName<JSFrameworkSpecificStructureExtension> EP_NAME = ExtensionPointName.create("JavaScript.frameworkStructureExtension");

  boolean accept(PsiElement element);

  JSFrameworkSpecificNodeProvider findNodeProvider(PsiElement element);
}
