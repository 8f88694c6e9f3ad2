// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

/** A statement or declaration of a file or block. */
public interface JSSourceElement extends JSElement {
  JSSourceElement[] EMPTY_ARRAY = new JSSourceElement[0];
}
