// Stand-in for the host IDE's JavaScript resolve utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSReferenceExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JSReferenceUtil {
  /** The names of a reference chain, outermost qualifier first; at most maxLength of them (all when negative). */
  public static List<String> getReferenceComponents(JSReferenceExpression reference, int maxLength) {
    List<String> names = new ArrayList<>();
    for (Object current = reference; current instanceof JSReferenceExpression ref; current = ref.getQualifier()) {
      names.add(ref.getReferenceName());
    }
    Collections.reverse(names);
    return maxLength < 0 || names.size() <= maxLength ? names : names.subList(0, maxLength);
  }
}
