// Stand-in for the host IDE's synthetic PSI element: only the members this code calls.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An element outside any tree; project and file are its parent's. */
public abstract class FakePsiElement implements PsiElement {
  @Override
  public abstract PsiElement getParent();

  public void navigate(boolean requestFocus) {
  }

  public @Nullable String getPresentableText() {
    return getName();
  }

  public @Nullable String getName() {
    return null;
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public @NotNull Project getProject() {
    return getParent().getProject();
  }

  @Override
  public @NotNull Language getLanguage() {
    return PlainTextLanguage.INSTANCE;
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public @Nullable PsiElement getFirstChild() {
    return null;
  }

  @Override
  public @Nullable PsiElement getNextSibling() {
    return null;
  }

  @Override
  public @Nullable PsiElement getPrevSibling() {
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent != null ? parent.getContainingFile() : null;
  }

  @Override
  public TextRange getTextRange() {
    return null;
  }

  @Override
  public int getTextLength() {
    return 0;
  }

  @Override
  public String getText() {
    return null;
  }

  /**
   * This stub never calls the visitor, while the platform's PsiElementBase, which FakePsiElement
   * extends, passes the element to visitor.visitElement.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
  }
}
