// Stand-in for the host IDE's PSI elements: only the members this code calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  @NotNull Project getProject();

  @NotNull Language getLanguage();

  PsiElement getParent();

  PsiElement @NotNull [] getChildren();

  @Nullable PsiElement getFirstChild();

  @Nullable PsiElement getNextSibling();

  default @Nullable PsiElement getLastChild() {
    PsiElement child = getFirstChild();
    while (child != null && child.getNextSibling() != null) child = child.getNextSibling();
    return child;
  }

  @Nullable PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getTextLength();

  String getText();

  default boolean textMatches(@NotNull CharSequence text) {
    return getText().contentEquals(text);
  }

  /** Removes the element from its file. */
  default void delete() {
    getNode().getTreeParent().removeChild(getNode());
  }

  /** Adds a copy of [element] as the last child of this element; gives the copy. */
  default PsiElement add(@NotNull PsiElement element) {
    ASTNode copy = element.getNode().copyElement();
    com.intellij.psi.impl.source.codeStyle.CodeEditUtil.addChild(getNode(), copy, null);
    return copy.getPsi();
  }

  default int getStartOffsetInParent() {
    return getTextRange().getStartOffset() - getParent().getTextRange().getStartOffset();
  }

  default TextRange getTextRangeInParent() {
    return getTextRange().shiftRight(-getParent().getTextRange().getStartOffset());
  }

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  /** The leaf at an offset relative to this element. */
  default @Nullable PsiElement findElementAt(int offset) {
    int absolute = getTextRange().getStartOffset() + offset;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      TextRange range = child.getTextRange();
      if (range.getStartOffset() <= absolute && absolute < range.getEndOffset()) {
        return child.getFirstChild() == null ? child : child.findElementAt(absolute - range.getStartOffset());
      }
    }
    return null;
  }

  void accept(@NotNull PsiElementVisitor visitor);

  default PsiReference @NotNull [] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  /** Elements here are never invalidated: a file is parsed anew instead of edited in place. */
  default boolean isValid() {
    return true;
  }
}
