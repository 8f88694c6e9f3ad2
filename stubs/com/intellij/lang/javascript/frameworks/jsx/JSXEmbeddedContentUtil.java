// Stand-in for the host IDE's JSX support: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

public final class JSXEmbeddedContentUtil {
  /** The attribute whose value, or the tag whose child, the `{...}` content is. */
  public static PsiElement findOwner(JSEmbeddedContent content) {
    PsiElement parent = content.getParent();
    return parent instanceof XmlAttribute || parent instanceof XmlTag ? parent : null;
  }
}
