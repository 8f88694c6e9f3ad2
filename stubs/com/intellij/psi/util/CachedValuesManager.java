// Stand-in for the host IDE's cached values: only the members this code calls. Values are computed on each call.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public final class CachedValuesManager {
  public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
    CachedValueProvider.Result<T> result = provider.compute();
    return result == null ? null : result.getValue();
  }
}
