// Stand-in for the host IDE's JavaScript PSI tree (a light element a test or the host's parser builds): only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSStatement;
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
public class JSPsiTreeElement implements JSElement, Cloneable {
  private PsiElement myParent;
  private List<PsiElement> myChildren = new ArrayList<>();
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

  /** Puts the element after the anchor child (first when the anchor is null); a statement stands on its own line. */
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    int index = anchor == null ? 0 : myChildren.indexOf(anchor) + 1;
    PsiElement added = addBefore(element, index < myChildren.size() ? myChildren.get(index) : null);
    if (added instanceof JSStatement) {
      PsiElement previous = added.getPrevSibling();
      PsiElement next = added.getNextSibling();
      if (previous != null && !previous.getText().endsWith("\n")) addBefore(new JSPsiTreeElement("\n"), added);
      if (next != null && !next.getText().startsWith("\n")) addBefore(new JSPsiTreeElement("\n"), next);
    }
    return added;
  }

  /** A copy of the subtree, in no tree. */
  @Override
  public PsiElement copy() {
    try {
      JSPsiTreeElement copy = (JSPsiTreeElement)clone();
      copy.myParent = null;
      copy.myChildren = new ArrayList<>();
      for (PsiElement child : myChildren) {
        PsiElement childCopy = child instanceof JSPsiTreeElement tree ? tree.copy() : child;
        copy.myChildren.add(childCopy);
        if (childCopy instanceof JSPsiTreeElement tree) tree.myParent = copy;
      }
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void detach(PsiElement element) {
    if (element instanceof JSPsiTreeElement tree && tree.myParent instanceof JSPsiTreeElement parent) {
      parent.myChildren.remove(element);
      tree.myParent = null;
    }
  }

  /** Puts a copy of the new element in this one's place; gives the copy. */
  @Override
  public PsiElement replace(PsiElement newElement) {
    PsiElement copy = newElement instanceof JSPsiTreeElement tree ? tree.copy() : newElement;
    ((JSPsiTreeElement)myParent).addBefore(copy, this);
    delete();
    return copy;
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
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  @Override
  public ASTNode getNode() {
    // Null here; only the block overrides this. Host code that reads an element's AST finds
    // nothing, whereas parsed elements in the IDE have a node.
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
    // An element in no file gives plain text here. The host's elements take the language of their
    // node's type.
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
