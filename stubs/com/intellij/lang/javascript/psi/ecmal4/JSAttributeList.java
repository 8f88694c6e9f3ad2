// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/** Modifiers: the words of its text. */
public interface JSAttributeList extends JSElement {
  enum AccessType { PUBLIC, PRIVATE, PROTECTED, PACKAGE_LOCAL }

  enum ModifierType { STATIC, ABSTRACT, ASYNC, DEFAULT, EXPORT }

  default com.intellij.lang.javascript.psi.ecma6.ES6Decorator[] getDecorators() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, com.intellij.lang.javascript.psi.ecma6.ES6Decorator.class)
      .toArray(com.intellij.lang.javascript.psi.ecma6.ES6Decorator.EMPTY_ARRAY);
  }

  default boolean hasModifier(ModifierType type) {
    return java.util.List.of(getText().split("\\s+")).contains(type.name().toLowerCase(java.util.Locale.ROOT));
  }
}
