// Stand-in for the host IDE's XML PSI: only the members this code calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlElementDescriptor;

public interface XmlTag extends PsiElement {
  String getName();

  default String getLocalName() {
    String name = getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  XmlAttribute[] getAttributes();

  default XmlElementDescriptor getDescriptor() {
    return null;
  }
}
