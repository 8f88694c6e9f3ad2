// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportSpecifier extends ES6ImportExportSpecifier {
  default String getReferenceName() {
    return getName();
  }
}
