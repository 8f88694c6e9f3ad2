// Stand-in for the host IDE's syntax tree: only the members this code calls.
// A node knows its type, its parent and siblings, and its start offset in the file; its PSI is made on demand.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class TreeElement implements ASTNode {
  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myPrev;
  TreeElement myNext;
  int myStartOffset;
  private PsiElement myPsi;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  @Override
  public IElementType getElementType() {
    return myType;
  }

  @Override
  public int getStartOffset() {
    return myStartOffset;
  }

  @Override
  public TextRange getTextRange() {
    return new TextRange(myStartOffset, myStartOffset + getTextLength());
  }

  @Override
  public ASTNode getTreeParent() {
    return myParent;
  }

  @Override
  public ASTNode getTreeNext() {
    return myNext;
  }

  @Override
  public ASTNode getTreePrev() {
    return myPrev;
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  protected abstract PsiElement createPsi();

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(new ASTNode[0]);
  }

  @Override
  public void addChild(ASTNode child) {
    addChild(child, null);
  }

  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
    throw new UnsupportedOperationException("a leaf has no children");
  }

  @Override
  public void removeChild(ASTNode child) {
    throw new UnsupportedOperationException("a leaf has no children");
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    throw new UnsupportedOperationException("a leaf has no children");
  }

  @Override
  public synchronized PsiElement getPsi() {
    if (myPsi == null) myPsi = createPsi();
    return myPsi;
  }

  /** Used by nodes whose PSI exists before the node (file nodes, statements made from text). */
  public void setPsi(PsiElement psi) {
    myPsi = psi;
  }

  @Override
  public String toString() {
    return myType + "(" + getTextRange() + ")";
  }

  /** Creates PSI for composite nodes (set by the tree builder from the parser definition). */
  static Function<ASTNode, PsiElement> psiFactory(TreeElement node) {
    for (TreeElement e = node; e != null; e = e.myParent) {
      if (e instanceof CompositeElement && ((CompositeElement)e).myPsiFactory != null) return ((CompositeElement)e).myPsiFactory;
    }
    return null;
  }
}
