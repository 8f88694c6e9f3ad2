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

  default PsiElement getContext() {
    return getParent();
  }

  default @Nullable PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  PsiElement @NotNull [] getChildren();

  PsiElement getFirstChild();

  @Nullable PsiElement getNextSibling();

  default PsiElement getLastChild() {
    PsiElement child = getFirstChild();
    while (child != null && child.getNextSibling() != null) child = child.getNextSibling();
    return child;
  }

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getTextLength();

  String getText();

  /** Puts the new element in this element's place; returns it. */
  default PsiElement replace(@NotNull PsiElement newElement) {
    getNode().getTreeParent().replaceChild(getNode(), newElement.getNode());
    return newElement;
  }

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  default boolean textMatches(@NotNull CharSequence text) {
    return getText().contentEquals(text);
  }

  /** Removes the element from its file. */
  default void delete() {
    getNode().getTreeParent().removeChild(getNode());
  }

  /** A copy of this element's subtree, outside any file. */
  default PsiElement copy() {
    return getNode().copyElement().getPsi();
  }

  /** Adds a copy of [element] as the last child of this element; gives the copy. */
  default PsiElement add(@NotNull PsiElement element) {
    ASTNode copy = element.getNode().copyElement();
    com.intellij.psi.impl.source.codeStyle.CodeEditUtil.addChild(getNode(), copy, null);
    return copy.getPsi();
  }

  /** Adds a copy of [element] before the child [anchor] (at the end when it is null) and returns the copy. */
  default PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    return copy.getPsi();
  }

  default PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext());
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
