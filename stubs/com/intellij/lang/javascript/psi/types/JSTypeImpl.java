// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

/** A type written by name. */
public abstract class JSTypeImpl extends JSTypeBaseImpl {
  protected JSTypeImpl(JSTypeSource source) {
    super(source);
  }
}
