// Stand-in for the host IDE's stub indexes: only the members this code calls.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.function.Function;

/** An index: the keys it files each element under. */
public final class StubIndexKey<K, P extends PsiElement> {
  private final String myName;
  private final Function<PsiElement, Collection<K>> myKeys;

  private StubIndexKey(String name, Function<PsiElement, Collection<K>> keys) {
    myName = name;
    myKeys = keys;
  }

  /**
   * The IDE's createIndexKey takes only a name; this one also takes the keys function.
   */
  public static <K, P extends PsiElement> StubIndexKey<K, P> createIndexKey(String name, Function<PsiElement, Collection<K>> keys) {
    return new StubIndexKey<>(name, keys);
  }

  public Collection<K> keysOf(PsiElement element) {
    return myKeys.apply(element);
  }

  @Override
  public String toString() {
    return myName;
  }
}
