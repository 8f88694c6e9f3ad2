// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;

/** An import of a name from a module. */
public class JSImportCandidateDescriptor implements JSImportCandidate {
  private final String myModuleName;
  private final String myName;
  private final ES6ImportPsiUtil.ImportExportType myType;

  public JSImportCandidateDescriptor(String moduleName, String name, String alias, ES6ImportExportDeclaration.ImportExportPrefixKind kind,
                                     ES6ImportPsiUtil.ImportExportType type) {
    myModuleName = moduleName;
    myName = name;
    myType = type;
  }

  public String getModuleName() {
    return myModuleName;
  }

  public ES6ImportPsiUtil.ImportExportType getImportType() {
    return myType;
  }

  @Override
  public String getName() {
    return myName;
  }
}
