// Stand-in for the host IDE's completion utilities: only the members this code calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CompletionUtil {
  public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";

  /** The element of the original file at the same place as [element] of the completion copy (text before the caret is the same). */
  public static <T extends PsiElement> T getOriginalOrSelf(T element) {
    PsiFile copy = element.getContainingFile();
    PsiFile original = copy == null ? null : copy.getOriginalFile();
    if (original == null || original == copy) return element;
    int start = element.getTextRange().getStartOffset();
    for (PsiElement e = original.findElementAt(start); e != null && e.getTextRange().getStartOffset() == start; e = e.getParent()) {
      if (e.getClass() == element.getClass()) {
        @SuppressWarnings("unchecked") T result = (T)e;
        return result;
      }
    }
    return element;
  }
}
