// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;

public class JSNamespaceImpl extends JSTypeBaseImpl implements JSNamespace {
  private final JSQualifiedName myName;

  public JSNamespaceImpl(JSQualifiedName name, JSTypeSource source) {
    super(source);
    myName = name;
  }

  @Override
  public JSQualifiedName getQualifiedName() {
    return myName;
  }

  @Override
  public String getTypeText() {
    return myName == null ? "" : myName.getQualifiedName();
  }
}
