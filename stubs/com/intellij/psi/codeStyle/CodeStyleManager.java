// Stand-in for the host IDE's code formatter: only the members this code calls. There are no formatting rules for
// the languages here, so text keeps its layout.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

@Service(Service.Level.PROJECT)
public final class CodeStyleManager {
  public static CodeStyleManager getInstance(Project project) {
    return project.getService(CodeStyleManager.class);
  }

  public void reformatText(PsiFile file, int startOffset, int endOffset) {
  }

  public void reformatText(PsiFile file, java.util.Collection<? extends com.intellij.openapi.util.TextRange> ranges, boolean flag) {
  }

  public com.intellij.psi.PsiElement reformat(com.intellij.psi.PsiElement element) {
    return element;
  }
}
