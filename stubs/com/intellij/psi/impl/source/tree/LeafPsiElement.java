// Stand-in for the host IDE's leaf PSI: only the members this code calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;

public class LeafPsiElement extends ASTDelegatePsiElement {
  private final ASTNode myNode;

  public LeafPsiElement(ASTNode node) {
    myNode = node;
  }

  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @Override
  public String toString() {
    return "PsiElement(" + myNode.getElementType() + ")";
  }

  public static class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
    public PsiWhiteSpaceImpl(ASTNode node) {
      super(node);
    }
  }

  public static class PsiCommentImpl extends LeafPsiElement implements PsiComment {
    public PsiCommentImpl(ASTNode node) {
      super(node);
    }

    @Override
    public com.intellij.psi.tree.@org.jetbrains.annotations.NotNull IElementType getTokenType() {
      return getNode().getElementType();
    }
  }

  /**
   * In this stub an error PSI is a leaf PSI that wraps a composite node, while the platform's
   * PsiErrorElementImpl is itself a composite element.
   */
  public static class PsiErrorElementImpl extends LeafPsiElement implements PsiErrorElement {
    public PsiErrorElementImpl(CompositeElement node) {
      super(node);
    }

    @Override
    public String getErrorDescription() {
      return ((CompositeElement)getNode()).getErrorDescription();
    }

    @Override
    public String toString() {
      return "PsiErrorElement:" + getErrorDescription();
    }
  }
}
