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

/**
 * A JSX tag `<Name a="v">...</Name>` (or `<Name/>`): the start tag's tokens with the attributes between them, the
 * content, and the closing tag; its name resolves through the tag name reference.
 */
public class JSXXmlLiteralExpressionImpl extends JSPsiTreeElement implements JSXmlLiteralExpression, XmlTag {
  private JSPsiTreeElement myStartEnd = new JSPsiTreeElement("/>");
  private JSPsiTreeElement myClose;

  public JSXXmlLiteralExpressionImpl(String name) {
    super(null);
    myName = name;
    super.add(new JSPsiTreeElement("<" + name), myStartEnd);
  }

  /** Attributes go into the start tag, anything else into the content. */
  @Override
  public JSPsiTreeElement add(PsiElement... children) {
    for (PsiElement child : children) {
      if (child instanceof XmlAttribute) {
        addBefore(new JSPsiTreeElement(" "), myStartEnd);
        addBefore(child, myStartEnd);
        continue;
      }
      if (myClose == null) {
        JSPsiTreeElement end = new JSPsiTreeElement(">");
        addBefore(end, myStartEnd);
        myStartEnd.delete();
        myStartEnd = end;
        myClose = new JSPsiTreeElement("</" + myName + ">");
        super.add(new PsiElement[]{myClose});
      }
      addBefore(child, myClose);
    }
    return this;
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
}
