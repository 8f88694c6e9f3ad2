// Stand-in for the host IDE's JavaScript class utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

import java.util.HashSet;
import java.util.Set;

public final class JSClassUtils {
  /** Walks the superclasses (and the class itself when asked); false once the processor stops. */
  public static boolean processClassesInHierarchy(JSClass jsClass, boolean includeSelf, TypeScriptUtil.JSClassHierarchyProcessor processor) {
    return walk(jsClass, includeSelf, processor, new HashSet<>());
  }

  private static boolean walk(JSClass jsClass, boolean includeSelf, TypeScriptUtil.JSClassHierarchyProcessor processor, Set<JSClass> visited) {
    if (!visited.add(jsClass)) return true;
    if (includeSelf && !processor.process(jsClass, JSTypeSubstitutor.EMPTY, false)) return false;
    for (JSClass superClass : jsClass.getSupers()) {
      if (!walk(superClass, true, processor, visited)) return false;
    }
    return true;
  }
}
