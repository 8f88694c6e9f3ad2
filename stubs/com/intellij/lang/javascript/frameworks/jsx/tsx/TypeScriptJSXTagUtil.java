// Stand-in for the host IDE's TSX utilities: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx.tsx;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

public final class TypeScriptJSXTagUtil {
  /** Intrinsic elements come from the JSX typings, which the stand-in has none of. */
  public static JSRecordType.PropertySignature resolveTag(XmlTag tag) {
    return null;
  }

  public static boolean hasClassAttribute(PsiElement context) {
    return false;
  }
}
