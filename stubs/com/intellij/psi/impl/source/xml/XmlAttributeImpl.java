// Stand-in for the host IDE's XML PSI: only the members this code calls.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;

/** `name` or `name=value`: the name token, then `=` and the value children. */
public class XmlAttributeImpl extends JSPsiTreeElement implements XmlAttribute {
  private JSPsiTreeElement myNameToken;

  public XmlAttributeImpl(String name) {
    super(null);
    myName = name;
    super.add(new PsiElement[]{myNameToken = new JSPsiTreeElement(name)});
  }

  @Override
  public JSPsiTreeElement add(PsiElement... value) {
    if (value.length > 0 && getChildren().length == 1) super.add(new PsiElement[]{new JSPsiTreeElement("=")});
    return super.add(value);
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
    JSPsiTreeElement token = new JSPsiTreeElement(name);
    addBefore(token, myNameToken);
    myNameToken.delete();
    myNameToken = token;
  }
}
