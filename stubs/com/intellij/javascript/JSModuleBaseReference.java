// Stand-in for the host IDE's JavaScript module references: only the members this code calls.
package com.intellij.javascript;

public final class JSModuleBaseReference {
  public enum ModuleTypes {
    DEFAULT(0), NODE_MODULES(1), TYPESCRIPT(2);

    private final int myWeight;

    ModuleTypes(int weight) {
      myWeight = weight;
    }

    public int weight() {
      return myWeight;
    }
  }
}
