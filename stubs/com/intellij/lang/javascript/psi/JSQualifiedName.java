// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import java.util.List;

public interface JSQualifiedName {
  String getName();

  JSQualifiedName getParent();

  String getQualifiedName();

  List<String> toComponents();
}
