// Stand-in for the host IDE's JavaScript indexes: only the members this code calls.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.List;

/** Classes by name. */
public final class JSClassIndex {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey(
    "js.class", element -> element instanceof JSClass && ((JSClass)element).getName() != null ? List.of(((JSClass)element).getName()) : List.of());
}
