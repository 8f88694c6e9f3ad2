// Stand-in for the host IDE's ES6 imports: only the members this code calls.
package com.intellij.lang.ecmascript6.psi.impl;

public final class ES6ImportPsiUtil {
  public enum ImportExportType { DEFAULT, SPECIFIER, BARE, NAMESPACE }
}
