// Stand-in for the host IDE's JavaScript introduce refactorings: only the members this code calls.
package com.intellij.lang.javascript.refactoring.introduce;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public final class JSIntroducedExpressionUtil {
  /** Replaces the source expression, or the children of it within the range, with a new expression. */
  public interface Replacer {
    JSExpression replaceExpression(JSExpression replacement);
  }

  /** The expressions whose text is exactly the selection (surrounding blanks aside), outermost first. */
  public static List<Pair<JSExpression, TextRange>> findExpressionsInRange(PsiFile file, int start, int end) {
    // Only expressions whose range equals the trimmed selection are found, each paired with a null
    // range; the IDE's version can also offer part of a binary expression as a sub-range.
    String text = file.getText();
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    List<Pair<JSExpression, TextRange>> result = new ArrayList<>();
    collect(file, new TextRange(start, end), result);
    return result;
  }

  private static void collect(PsiElement element, TextRange range, List<Pair<JSExpression, TextRange>> result) {
    for (PsiElement child : element.getChildren()) {
      TextRange childRange = child.getTextRange();
      if (child instanceof JSExpression && childRange.getStartOffset() == range.getStartOffset() && childRange.getEndOffset() == range.getEndOffset()) {
        result.add(Pair.create((JSExpression)child, null));
      }
      if (childRange.contains(range)) collect(child, range, result);
    }
  }

  public static Replacer createReplacer(Pair<? extends JSExpression, TextRange> descriptor) {
    JSExpression source = descriptor.first;
    TextRange range = descriptor.second;
    return replacement -> {
      if (range == null) return (JSExpression)source.replace(replacement);
      List<PsiElement> covered = new ArrayList<>();
      for (PsiElement child : source.getChildren()) {
        if (range.contains(child.getTextRange())) covered.add(child);
      }
      ((JSPsiTreeElement)source).addBefore(replacement, covered.isEmpty() ? null : covered.get(0));
      for (PsiElement child : covered) child.delete();
      return replacement;
    };
  }
}
