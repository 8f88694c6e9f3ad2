// Stand-in for the host IDE's JavaScript type utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

public final class JSGenericTypesEvaluatorBase {
  public static JSTypeSubstitutor getSubstitutorForDefaultParameters(JSFunctionType type) {
    return JSTypeSubstitutor.EMPTY;
  }
}
