// Stand-in for the host IDE's JavaScript element types: only the members this code calls.
package com.intellij.lang.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.JSElementType;

public interface ES6StubElementTypes {
  JSElementType EXPORT_DEFAULT_ASSIGNMENT = new JSElementType("EXPORT_DEFAULT_ASSIGNMENT", ES6ExportDefaultAssignment.class);
}
