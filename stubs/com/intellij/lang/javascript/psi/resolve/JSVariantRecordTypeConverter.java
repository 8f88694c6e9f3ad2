// Stand-in for the host IDE's JavaScript type utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

public final class JSVariantRecordTypeConverter {
  public static JSRecordType getTypeAsRecord(JSType type, PsiElement context) {
    return type.asRecordType();
  }
}
