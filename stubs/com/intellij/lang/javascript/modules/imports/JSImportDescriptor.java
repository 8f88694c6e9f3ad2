// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules.imports;

public interface JSImportDescriptor {
  String getModuleName();
}
