// Stand-in for the host IDE's composite syntax nodes: only the members this code calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.LeafPsiElement.PsiErrorElementImpl;
import com.intellij.psi.tree.IElementType;

import java.util.function.Function;

public class CompositeElement extends TreeElement {
  private TreeElement myFirst;
  private TreeElement myLast;
  Function<ASTNode, PsiElement> myPsiFactory;
  private String myErrorDescription;

  public CompositeElement(IElementType type) {
    super(type);
  }

  /** Sets how PSI is made for the composite nodes of this subtree (the parser definition's createElement). */
  public void setPsiFactory(Function<ASTNode, PsiElement> psiFactory) {
    myPsiFactory = psiFactory;
  }

  public void setErrorDescription(String errorDescription) {
    myErrorDescription = errorDescription;
  }

  public String getErrorDescription() {
    return myErrorDescription;
  }

  public void rawAddChild(TreeElement child) {
    child.myParent = this;
    child.myPrev = myLast;
    child.myNext = null;
    if (myLast != null) myLast.myNext = child; else myFirst = child;
    myLast = child;
  }

  /** Fixes start offsets of the whole subtree, starting at [start]. */
  public void setStartOffset(int start) {
    myStartOffset = start;
    int offset = start;
    for (TreeElement child = myFirst; child != null; child = child.myNext) {
      if (child instanceof CompositeElement) ((CompositeElement)child).setStartOffset(offset);
      else child.myStartOffset = offset;
      offset += child.getTextLength();
    }
  }

  @Override
  public ASTNode getFirstChildNode() {
    return myFirst;
  }

  @Override
  public ASTNode getLastChildNode() {
    return myLast;
  }

  @Override
  public String getText() {
    StringBuilder sb = new StringBuilder();
    for (TreeElement child = myFirst; child != null; child = child.myNext) sb.append(child.getText());
    return sb.toString();
  }

  @Override
  public int getTextLength() {
    int length = 0;
    for (TreeElement child = myFirst; child != null; child = child.myNext) length += child.getTextLength();
    return length;
  }

  @Override
  protected PsiElement createPsi() {
    if (getElementType() == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl(this);
    Function<ASTNode, PsiElement> factory = psiFactory(this);
    return factory != null ? factory.apply(this) : new ASTWrapperPsiElement(this);
  }
}
