// Stand-in for the host IDE's XML descriptors: only the members this code calls.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;

public interface XmlElementDescriptor {
  XmlAttributeDescriptor getAttributeDescriptor(String attributeName, XmlTag context);
}
