// Stand-in for the host IDE's PSI of files too large to parse: only the members this code calls.
package com.intellij.psi;

public interface PsiLargeTextFile extends PsiFile {
}
