// Stand-in for the host IDE's ES6 imports: only the members this code calls.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

public class JSImportPathConfiguration {
  private final PsiElement myPlace;
  private final VirtualFile myFile;

  public JSImportPathConfiguration(PsiElement place, VirtualFile fileToImport) {
    myPlace = place;
    myFile = fileToImport;
  }

  public PsiElement getPlace() {
    return myPlace;
  }

  public VirtualFile getFileToImport() {
    return myFile;
  }
}
