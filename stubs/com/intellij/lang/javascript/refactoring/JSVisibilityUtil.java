// Stand-in for the host IDE's JavaScript visibility: only the members this code calls.
package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSElement;

import javax.swing.Icon;

public final class JSVisibilityUtil {
  public static Icon getAccessModifierIcon(JSElement element) {
    return null;
  }
}
