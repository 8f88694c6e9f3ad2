// Stand-in for the host IDE's TypeScript configuration: only the members this code calls.
package com.intellij.lang.typescript.tsconfig;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Projects here carry no tsconfig.json: no configuration, default options. */
public final class TypeScriptConfigUtil {
  public static TypeScriptConfig getConfigForPsiFile(PsiFile file, boolean flag) {
    return null;
  }

  public static boolean strictNullChecks(PsiElement element) {
    return false;
  }
}
