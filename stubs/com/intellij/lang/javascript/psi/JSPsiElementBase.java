// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface JSPsiElementBase extends JSQualifiedNamedElement, JSElementBase {
  default boolean isExportedWithDefault() {
    return getContext() instanceof ES6ExportDefaultAssignment;
  }

  /**
   * Always PUBLIC here, even for private members.
   */
  default com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType getAccessType() {
    return com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType.PUBLIC;
  }
}
