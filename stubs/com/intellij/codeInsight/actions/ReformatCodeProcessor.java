// Stand-in for the host IDE's reformat command: only the members this code calls. There are no formatting rules for
// the languages here, so text keeps its layout.
package com.intellij.codeInsight.actions;

import com.intellij.psi.PsiFile;

public class ReformatCodeProcessor {
  public ReformatCodeProcessor(PsiFile file, boolean processChangedTextOnly) {
  }

  public void runWithoutProgress() {
  }
}
