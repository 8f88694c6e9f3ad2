// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSTypeSource;

public interface JSType {
  enum TypeTextFormat { CODE, PRESENTABLE }

  /**
   * The format is ignored here, unlike the real type.
   */
  default String getTypeText(TypeTextFormat format) {
    return getTypeText();
  }

  JSTypeSource getSource();

  /** The type as an object type: its properties and signatures. */
  JSRecordType asRecordType();

  String getTypeText();

  default boolean isSourceStrict() {
    return getSource().isStrict();
  }

  JSType copyWithStrict(boolean strict);

  default boolean isJavaScript() {
    return !getSource().isTypeScript();
  }
}
