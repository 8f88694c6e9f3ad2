// Stand-in for the host IDE's node-backed PSI base: only the members this code calls.
// Every structural question is answered from the syntax tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ASTDelegatePsiElement implements PsiElement {
  @Override
  public abstract ASTNode getNode();

  private static PsiElement psi(ASTNode node) {
    return node == null ? null : node.getPsi();
  }

  @Override
  public PsiElement getParent() {
    return psi(getNode().getTreeParent());
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof com.intellij.psi.impl.source.tree.CompositeElement) result.add(child.getPsi());
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiElement getFirstChild() {
    return psi(getNode().getFirstChildNode());
  }

  @Override
  public PsiElement getNextSibling() {
    return psi(getNode().getTreeNext());
  }

  @Override
  public PsiElement getPrevSibling() {
    return psi(getNode().getTreePrev());
  }

  @Override
  public PsiFile getContainingFile() {
    ASTNode node = getNode();
    while (node.getTreeParent() != null) node = node.getTreeParent();
    PsiElement root = node.getPsi();
    return root instanceof PsiFile ? (PsiFile)root : null;
  }

  @Override
  public @NotNull Project getProject() {
    return getContainingFile().getProject();
  }

  @Override
  public @NotNull Language getLanguage() {
    // The language comes from the containing file here; the host's class takes it from the node's
    // element type, so a node whose type belongs to another language reports the file's language
    // in this stub.
    return getContainingFile().getLanguage();
  }

  @Override
  public TextRange getTextRange() {
    return getNode().getTextRange();
  }

  @Override
  public int getTextLength() {
    return getNode().getTextLength();
  }

  @Override
  public String getText() {
    return getNode().getText();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  protected @Nullable PsiElement findChildByType(IElementType type) {
    ASTNode node = getNode().findChildByType(type);
    return node == null ? null : node.getPsi();
  }
}
