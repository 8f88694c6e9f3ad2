// Stand-in for the host IDE's JavaScript type evaluation: only the members this code calls.
package com.intellij.lang.javascript.evaluation;

import com.intellij.psi.PsiElement;

import java.util.function.Supplier;

public final class JSTypeEvaluationLocationProvider {
  public static <T> T withTypeEvaluationLocation(PsiElement location, Supplier<T> computation) {
    return computation.get();
  }
}
