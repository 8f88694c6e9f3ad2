// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/** `@name(...)` before a class. */
public interface ES6Decorator extends JSElement {
  ES6Decorator[] EMPTY_ARRAY = new ES6Decorator[0];
}
