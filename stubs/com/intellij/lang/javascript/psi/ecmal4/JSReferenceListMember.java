// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;

/** An extends entry `Name<Args>`: the reference text is its name, the type arguments its type children. */
public interface JSReferenceListMember extends JSElement {
  default String getReferenceText() {
    return getName();
  }

  default JSTypeDeclaration[] getTypeArguments() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSTypeDeclaration.class).toArray(new JSTypeDeclaration[0]);
  }
}
