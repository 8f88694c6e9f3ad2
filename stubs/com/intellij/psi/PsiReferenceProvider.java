// Stand-in for the host IDE's reference providers: only the members this code calls.
package com.intellij.psi;

public abstract class PsiReferenceProvider {
}
