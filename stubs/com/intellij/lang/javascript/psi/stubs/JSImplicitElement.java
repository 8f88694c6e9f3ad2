// Stand-in for the host IDE's JavaScript index: only the members this code calls.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSTypeOwner;

/** An element that the indexing handlers declare on behalf of code (no text of its own). */
public interface JSImplicitElement extends JSPsiElementBase, JSTypeOwner {
  enum Type { Class, Interface, Function, Property, Variable, Tag }

  Type getType();
}
