// Stand-in for the host IDE's XML descriptors: only the members this code calls.
package com.intellij.xml;

import com.intellij.psi.meta.PsiMetaData;

public interface XmlAttributeDescriptor extends PsiMetaData {
  boolean isRequired();
}
