// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.modules.JSModuleDescriptor;

/** An import from a module, otherwise like the base descriptor. */
public class JSSimpleImportDescriptor implements JSImportDescriptor {
  private final JSModuleDescriptor myModule;
  private final JSImportDescriptor myBase;

  public JSSimpleImportDescriptor(JSModuleDescriptor module, JSImportDescriptor base) {
    myModule = module;
    myBase = base;
  }

  public JSImportDescriptor getBase() {
    return myBase;
  }

  @Override
  public String getModuleName() {
    return myModule.getModuleName();
  }
}
