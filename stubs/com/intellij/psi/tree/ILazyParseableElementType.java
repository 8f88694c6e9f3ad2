// Stand-in for the host IDE's lazily parsed element types: only the members this code calls.
// A token of such a type is parsed into a subtree of its own when the tree is built.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

public abstract class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  /** Parses the chameleon's text; the result is the first of the parsed children. */
  protected abstract ASTNode doParseContents(ASTNode chameleon, PsiElement psi);

  /** A node of this type holding the parsed children: the parser's root, which already holds them. */
  public ASTNode parseContents(ASTNode chameleon) {
    // Passes null for the PSI, where the IDE passes the chameleon's own PSI.
    ASTNode first = doParseContents(chameleon, null);
    return first == null ? chameleon : first.getTreeParent();
  }
}
