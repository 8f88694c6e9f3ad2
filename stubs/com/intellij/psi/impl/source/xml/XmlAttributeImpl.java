// Stand-in for the host IDE's XML PSI: only the members this code calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;
import com.intellij.psi.xml.XmlAttribute;

/** `name=value`: the value is the attribute's children. */
public class XmlAttributeImpl extends JSPsiTreeElement implements XmlAttribute {
  public XmlAttributeImpl(String name) {
    super(null);
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getText() {
    String value = super.getText();
    return value.isEmpty() ? myName : myName + "=" + value;
  }
}
