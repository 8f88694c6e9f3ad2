// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JSCompositeTypeFactory {
  /** One type stands for itself; none gives null. */
  public static JSType createUnionType(JSTypeSource source, Collection<? extends JSType> types) {
    List<JSType> list = new ArrayList<>(types);
    list.removeIf(t -> t == null);
    if (list.isEmpty()) return null;
    return list.size() == 1 ? list.get(0) : new JSUnionType(source, list);
  }

  public static JSType createContextualUnionType(Collection<? extends JSType> types, JSTypeSource source) {
    return createUnionType(source, types);
  }
}
