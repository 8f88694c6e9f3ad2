// Stand-in for the host IDE's XML PSI: only the members this code calls.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlElementDescriptor;

public interface XmlTag extends XmlTagChild {
  String getName();

  default String getLocalName() {
    String name = getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  XmlAttribute[] getAttributes();

  default XmlAttribute getAttribute(String name) {
    for (XmlAttribute attribute : getAttributes()) {
      if (attribute.getName().equals(name)) return attribute;
    }
    return null;
  }

  /** The tag's content: its children that are no attributes. */
  default XmlTagValue getValue() {
    java.util.List<XmlTagChild> children = new java.util.ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof XmlTagChild) children.add((XmlTagChild)child);
    }
    return () -> children.toArray(new XmlTagChild[0]);
  }

  default XmlElementDescriptor getDescriptor() {
    // Always null here; the IDE looks the tag's descriptor up.
    return null;
  }
}
