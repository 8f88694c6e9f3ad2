// Stand-in for the host IDE's Emmet filters extension: only the members this code calls.
package com.intellij.codeInsight.template.emmet.filters;

import com.intellij.codeInsight.template.emmet.nodes.GenerationNode;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public abstract class ZenCodingFilter {
  public static final ExtensionPointName<ZenCodingFilter> EP_NAME = ExtensionPointName.create("com.intellij.xml.zenCodingFilter");

  public abstract String getSuffix();

  public abstract boolean isMyContext(PsiElement context);

  public abstract String getDisplayName();

  public GenerationNode filterNode(GenerationNode node) {
    return node;
  }

  public boolean isSystem() {
    return false;
  }
}
