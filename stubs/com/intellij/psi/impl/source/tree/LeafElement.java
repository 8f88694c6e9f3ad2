// Stand-in for the host IDE's leaf syntax nodes: only the members this code calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafElement extends TreeElement {
  private final String myText;
  /** Token kind as the parser definition sorts it: whitespace, comment, or an ordinary token. */
  final Kind myKind;

  public enum Kind { TOKEN, WHITE_SPACE, COMMENT }

  public LeafElement(IElementType type, String text, Kind kind) {
    super(type);
    myText = text;
    myKind = kind;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public ASTNode getFirstChildNode() {
    return null;
  }

  @Override
  public ASTNode getLastChildNode() {
    return null;
  }

  @Override
  public ASTNode copyElement() {
    return new LeafElement(getElementType(), myText, myKind);
  }

  @Override
  protected PsiElement createPsi() {
    switch (myKind) {
      case WHITE_SPACE: return new LeafPsiElement.PsiWhiteSpaceImpl(this);
      case COMMENT: return new LeafPsiElement.PsiCommentImpl(this);
      default: return new LeafPsiElement(this);
    }
  }
}
