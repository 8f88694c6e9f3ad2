// Stand-in for the host IDE's syntax tree nodes: only the members this code calls.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ASTNode {
  @NotNull IElementType getElementType();

  @NotNull String getText();

  default CharSequence getChars() {
    return getText();
  }

  int getStartOffset();

  int getTextLength();

  @NotNull TextRange getTextRange();

  @Nullable ASTNode getTreeParent();

  @Nullable ASTNode getFirstChildNode();

  @Nullable ASTNode getLastChildNode();

  @Nullable ASTNode getTreeNext();

  @Nullable ASTNode getTreePrev();

  @Nullable ASTNode findChildByType(@NotNull IElementType type);

  PsiElement getPsi();

  /** The children of the types in [filter] (all children when it is null). */
  ASTNode @NotNull [] getChildren(@Nullable TokenSet filter);

  void addChild(@NotNull ASTNode child);

  /** Adds [child] before [anchorBefore] (at the end when it is null). */
  void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore);

  void removeChild(@NotNull ASTNode child);

  void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild);

  /** A copy of this subtree, with no parent. */
  @NotNull ASTNode copyElement();
}
