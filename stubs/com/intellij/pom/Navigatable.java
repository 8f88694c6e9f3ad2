// Stand-in for the host IDE's navigation targets: only the members this code calls.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();
}
