// Stand-in for the host IDE's JavaScript PSI tree (a light element a test or the host's parser builds): only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** An element with a parent, children, a name and text: the text of a leaf, or its children's texts joined. */
public class JSPsiTreeElement implements JSElement {
  private PsiElement myParent;
  private final List<PsiElement> myChildren = new ArrayList<>();
  private String myText;
  protected String myName;
  private PsiReference myReference;
  private IElementType myElementType;

  public JSPsiTreeElement(String text) {
    myText = text;
  }

  /** Appends children (and gives them this parent); returns this. */
  public JSPsiTreeElement add(PsiElement... children) {
    for (PsiElement child : children) {
      myChildren.add(child);
      if (child instanceof JSPsiTreeElement) ((JSPsiTreeElement)child).myParent = this;
    }
    return this;
  }

  /** Appends the element itself (a tree without nodes has nothing to copy). */
  @Override
  public PsiElement add(PsiElement element) {
    add(new PsiElement[]{element});
    return element;
  }

  /** A token leaf of an element type (a keyword or punctuation). */
  public JSPsiTreeElement(String text, IElementType elementType) {
    this(text);
    myElementType = elementType;
  }

  public IElementType getElementType() {
    return myElementType;
  }

  /** Puts the element (taken from where it was) before the anchor child, or last when the anchor is null. */
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    detach(element);
    int index = anchor == null ? myChildren.size() : myChildren.indexOf(anchor);
    myChildren.add(index < 0 ? myChildren.size() : index, element);
    if (element instanceof JSPsiTreeElement) ((JSPsiTreeElement)element).myParent = this;
    return element;
  }

  /** Puts the element after the anchor child (first when the anchor is null). */
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    int index = anchor == null ? 0 : myChildren.indexOf(anchor) + 1;
    return addBefore(element, index < myChildren.size() ? myChildren.get(index) : null);
  }

  private static void detach(PsiElement element) {
    if (element instanceof JSPsiTreeElement tree && tree.myParent instanceof JSPsiTreeElement parent) {
      parent.myChildren.remove(element);
      tree.myParent = null;
    }
  }

  @Override
  public PsiElement replace(PsiElement newElement) {
    ((JSPsiTreeElement)myParent).addBefore(newElement, this);
    delete();
    return newElement;
  }

  @Override
  public void delete() {
    detach(this);
  }

  public JSPsiTreeElement named(String name) {
    myName = name;
    return this;
  }

  public JSPsiTreeElement withReference(PsiReference reference) {
    myReference = reference;
    return this;
  }

  @Override
  public String getName() {
    return myName;
  }

  public PsiReference getReference() {
    return myReference;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return myReference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{myReference};
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public @NotNull Project getProject() {
    return getContainingFile().getProject();
  }

  /** The language of the element's file. */
  @Override
  public @NotNull Language getLanguage() {
    PsiFile file = getContainingFile();
    return file != null && file != this ? file.getLanguage() : PlainTextLanguage.INSTANCE;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return myChildren.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiElement getFirstChild() {
    return myChildren.isEmpty() ? null : myChildren.get(0);
  }

  @Override
  public PsiElement getLastChild() {
    return myChildren.isEmpty() ? null : myChildren.get(myChildren.size() - 1);
  }

  private PsiElement sibling(int delta) {
    if (!(myParent instanceof JSPsiTreeElement)) return null;
    List<PsiElement> siblings = ((JSPsiTreeElement)myParent).myChildren;
    int index = siblings.indexOf(this) + delta;
    return index >= 0 && index < siblings.size() ? siblings.get(index) : null;
  }

  @Override
  public PsiElement getNextSibling() {
    return sibling(1);
  }

  @Override
  public PsiElement getPrevSibling() {
    return sibling(-1);
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent == null ? null : myParent.getContainingFile();
  }

  @Override
  public TextRange getTextRange() {
    int start = 0;
    if (myParent != null) {
      start = myParent.getTextRange().getStartOffset();
      for (PsiElement sibling = myParent.getFirstChild(); sibling != this && sibling != null; sibling = sibling.getNextSibling()) {
        start += sibling.getTextLength();
      }
    }
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public int getTextLength() {
    return getText().length();
  }

  @Override
  public String getText() {
    if (myText != null) return myText;
    StringBuilder text = new StringBuilder();
    for (PsiElement child : myChildren) text.append(child.getText());
    return text.toString();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitByKind(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getText();
  }
}
