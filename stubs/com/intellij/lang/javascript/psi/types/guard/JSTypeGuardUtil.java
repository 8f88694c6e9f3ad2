// Stand-in for the host IDE's JavaScript type utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.psi.PsiElement;

import java.util.List;

public final class JSTypeGuardUtil {
  public static JSType wrapWithUndefined(JSType type, PsiElement context) {
    if (type == null) return null;
    return JSCompositeTypeFactory.createUnionType(type.getSource(), List.of(type, new JSVoidType("undefined", JSTypeSource.EMPTY)));
  }
}
