// Stand-in for the host IDE's JSX PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.frameworks.jsx.JSXTagNameReference;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

/** A JSX tag `<Name a="v">...</Name>`: its name, attribute children and a tag name reference. */
public class JSXXmlLiteralExpressionImpl extends JSPsiTreeElement implements JSXmlLiteralExpression, XmlTag {
  public JSXXmlLiteralExpressionImpl(String name) {
    super(null);
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public PsiReference getReference() {
    PsiReference reference = super.getReference();
    return reference != null ? reference : new JSXTagNameReference(this);
  }

  @Override
  public XmlAttribute[] getAttributes() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, XmlAttribute.class).toArray(new XmlAttribute[0]);
  }

  @Override
  public String getText() {
    PsiElement[] children = getChildren();
    StringBuilder text = new StringBuilder("<" + myName);
    for (PsiElement child : children) {
      if (child instanceof XmlAttribute) text.append(" ").append(child.getText());
    }
    StringBuilder body = new StringBuilder();
    for (PsiElement child : children) {
      if (!(child instanceof XmlAttribute)) body.append(child.getText());
    }
    return body.isEmpty() ? text + "/>" : text + ">" + body + "</" + myName + ">";
  }
}
