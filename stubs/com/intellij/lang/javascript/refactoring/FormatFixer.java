// Stand-in for the host IDE's JavaScript formatting: only the members this code calls.
package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Formatting does nothing in the stand-in: text stays as written. */
public final class FormatFixer {
  public enum Mode { Reformat, Semicolons }

  public static FormatFixer create(PsiElement element, Mode mode) {
    return new FormatFixer();
  }

  public static FormatFixer create(PsiFile file, TextRange range, Document document, Mode mode) {
    return new FormatFixer();
  }

  public void fixFormat() {
  }
}
