// Stand-in for the host IDE's JavaScript completion filters: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

public interface JSCompletionPlaceFilter {
  boolean isAcceptable(JSPsiElementBase element);
}
