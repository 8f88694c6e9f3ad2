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
  private Runnable myOnChange;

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

  /** Runs after every change of the subtree (the file node's PSI file writes the new text through). */
  public void setOnChange(Runnable onChange) {
    myOnChange = onChange;
  }

  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
    TreeElement node = detach((TreeElement)child);
    TreeElement before = (TreeElement)anchorBefore;
    if (before == null) {
      rawAddChild(node);
    }
    else {
      node.myParent = this;
      node.myNext = before;
      node.myPrev = before.myPrev;
      if (before.myPrev != null) before.myPrev.myNext = node; else myFirst = node;
      before.myPrev = node;
    }
    changed();
  }

  @Override
  public void removeChild(ASTNode child) {
    detach((TreeElement)child);
    changed();
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    TreeElement next = ((TreeElement)oldChild).myNext;
    detach((TreeElement)oldChild);
    addChild(newChild, next);
  }

  @Override
  public ASTNode copyElement() {
    CompositeElement copy = new CompositeElement(getElementType());
    copy.myErrorDescription = myErrorDescription;
    copy.myPsiFactory = psiFactory(this);
    for (TreeElement child = myFirst; child != null; child = child.myNext) copy.rawAddChild((TreeElement)child.copyElement());
    copy.setStartOffset(0);
    return copy;
  }

  /**
   * Takes the children of [fresh], a new parse of this node: the children that keep their kind from the start and from
   * the end stay (composites take the children of their new parse in turn); the others are those of [fresh].
   */
  public void mergeFrom(CompositeElement fresh) {
    java.util.List<TreeElement> olds = new java.util.ArrayList<>(), news = new java.util.ArrayList<>();
    for (TreeElement child = myFirst; child != null; child = child.myNext) olds.add(child);
    for (TreeElement child = fresh.myFirst; child != null; child = child.myNext) news.add(child);
    int prefix = 0;
    while (prefix < olds.size() && prefix < news.size() && sameKind(olds.get(prefix), news.get(prefix))) prefix++;
    int suffix = 0;
    while (suffix < olds.size() - prefix && suffix < news.size() - prefix &&
           sameKind(olds.get(olds.size() - 1 - suffix), news.get(news.size() - 1 - suffix))) suffix++;
    myFirst = null;
    myLast = null;
    for (int i = 0; i < news.size(); i++) {
      TreeElement kept = i < prefix ? olds.get(i) : i >= news.size() - suffix ? olds.get(olds.size() - news.size() + i) : null;
      TreeElement node = news.get(i);
      if (kept instanceof CompositeElement) {
        ((CompositeElement)kept).mergeFrom((CompositeElement)node);
        node = kept;
      }
      node.myPrev = null;
      node.myNext = null;
      rawAddChild(node);
    }
    myErrorDescription = fresh.myErrorDescription;
  }

  private static boolean sameKind(TreeElement a, TreeElement b) {
    return a.getElementType() == b.getElementType() && a instanceof CompositeElement == b instanceof CompositeElement;
  }

  /** Takes [node] out of its parent, if it has one. */
  private static TreeElement detach(TreeElement node) {
    CompositeElement parent = node.myParent;
    if (parent != null) {
      if (node.myPrev != null) node.myPrev.myNext = node.myNext; else parent.myFirst = node.myNext;
      if (node.myNext != null) node.myNext.myPrev = node.myPrev; else parent.myLast = node.myPrev;
      node.myParent = null;
      node.myPrev = null;
      node.myNext = null;
      parent.changed();
    }
    return node;
  }

  /**
   * After each change this stub stores fresh start offsets for the whole tree from its root and
   * runs the root's callback, while the platform's tree works out a node's start offset when it is
   * asked for it.
   */
  private void changed() {
    CompositeElement root = this;
    while (root.myParent != null) root = root.myParent;
    root.setStartOffset(0);
    if (root.myOnChange != null) root.myOnChange.run();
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

  /**
   * This stub takes the factory set on the nearest ancestor, or else makes an
   * ASTWrapperPsiElement, while the platform asks the parser definition of the element type's
   * language to create the PSI.
   */
  @Override
  protected PsiElement createPsi() {
    if (getElementType() == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl(this);
    Function<ASTNode, PsiElement> factory = psiFactory(this);
    return factory != null ? factory.apply(this) : new ASTWrapperPsiElement(this);
  }
}
