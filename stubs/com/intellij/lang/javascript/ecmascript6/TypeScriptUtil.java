// Stand-in for the host IDE's TypeScript utilities: only the members this code calls.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

public final class TypeScriptUtil {
  @FunctionalInterface
  public interface JSClassHierarchyProcessor {
    boolean process(JSClass parentCandidate, JSTypeSubstitutor typeSubstitutor, boolean fromImplements);
  }

  /** `React.createElement` gives `React`. */
  public static String extractQualifierForJsxFactory(String factory) {
    int dot = factory.indexOf('.');
    return dot < 0 ? factory : factory.substring(0, dot);
  }
}
