// Stand-in for the host IDE's Flow support: only the members this code calls.
package com.intellij.lang.javascript.flow;

import com.intellij.psi.PsiFile;

/** Flow's own predefined library is used only in Flow files; projects here have none. */
public final class FlowJSResolveScopeProvider {
  public static boolean useFlowPredefinedLibrary(PsiFile file) {
    return false;
  }
}
