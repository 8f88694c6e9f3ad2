// Stand-in for the host IDE's PSI edit helper: only the members this code calls. An added node is kept apart from
// the node before it: when the language's lexer would not start the added node's first token where it now stands (the
// two would run together), a line break is put between them.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.LeafElement;

public final class CodeEditUtil {
  private CodeEditUtil() {
  }

  public static void addChild(ASTNode parent, ASTNode child, ASTNode anchorBefore) {
    parent.addChild(child, anchorBefore);
    ASTNode first = child;
    while (first.getFirstChildNode() != null) first = first.getFirstChildNode();
    if (child.getTreePrev() == null || first.getTextLength() == 0) return;
    ASTNode root = parent;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    PsiElement psi = root.getPsi();
    Lexer lexer = LanguageParserDefinitions.INSTANCE.forLanguage(psi.getLanguage()).createLexer(psi.getProject());
    lexer.start(root.getText());
    int start = first.getStartOffset();
    while (lexer.getTokenType() != null && lexer.getTokenStart() < start) lexer.advance();
    if (lexer.getTokenType() == first.getElementType() && lexer.getTokenStart() == start) return;
    parent.addChild(new LeafElement(TokenType.WHITE_SPACE, "\n", LeafElement.Kind.WHITE_SPACE), child);
  }
}
