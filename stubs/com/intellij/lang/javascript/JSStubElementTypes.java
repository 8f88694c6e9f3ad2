// Stand-in for the host IDE's JavaScript element types: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;

public interface JSStubElementTypes {
  JSElementType STRING_TEMPLATE_EXPRESSION = new JSElementType("STRING_TEMPLATE_EXPRESSION", JSStringTemplateExpression.class);
}
