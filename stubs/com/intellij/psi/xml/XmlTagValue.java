// Stand-in for the host IDE's XML PSI: only the members this code calls.
package com.intellij.psi.xml;

public interface XmlTagValue {
  XmlTagChild[] getChildren();
}
