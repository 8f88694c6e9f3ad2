// Stand-in for the host IDE's XML tag highlighting extension: only the members this code calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;

public interface XmlCustomTagHighlightingStrategy {
  ExtensionPointName<XmlCustomTagHighlightingStrategy> EP_NAME = ExtensionPointName.create("com.intellij.xml.customTagHighlightingStrategy");

  boolean isAvailable(PsiFile file, XmlTag xmlTag);

  TextAttributesKey highlightCustomTag(PsiFile file, XmlTag xmlTag);
}
