// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Where a name is being imported: the place and what kind of use it is. */
public class JSImportPlaceInfo {
  public enum ImportContext { SIMPLE, TAG, BINDING, SPECIFIER, TYPE }

  private final PsiElement myPlace;
  private final ImportContext myContext;

  public JSImportPlaceInfo(PsiElement place, ImportContext context) {
    myPlace = place;
    myContext = context;
  }

  public PsiElement getPlace() {
    return myPlace;
  }

  public Project getProject() {
    return myPlace.getProject();
  }

  public ImportContext getImportContext() {
    return myContext;
  }

  public boolean isStrictTypeContext() {
    return myContext == ImportContext.TYPE;
  }

  /** Candidates from other files than the place's own. */
  public boolean isScopeAcceptable(PsiElement element) {
    return element.getContainingFile() != myPlace.getContainingFile();
  }
}
