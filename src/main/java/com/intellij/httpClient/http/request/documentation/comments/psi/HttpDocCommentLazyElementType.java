package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.httpClient.http.request.documentation.comments.parser.HttpDocCommentLexer;
import com.intellij.httpClient.http.request.documentation.comments.parser.HttpDocCommentParser;
import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The doc comment token of an HTTP request file; its text is parsed into tags by the doc comment
 * lexer and parser.
 */
public class HttpDocCommentLazyElementType extends ILazyParseableElementType {
  public HttpDocCommentLazyElementType() {
    super("DOC_COMMENT", HttpRequestLanguage.INSTANCE);
  }

  @Override
  protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
    // Whitespace tokens are given to the builder as whitespace, so the parser never sees them.
    PsiBuilderImpl builder =
      new PsiBuilderImpl(new HttpDocCommentLexer(), TokenSet.create(TokenType.WHITE_SPACE), TokenSet.EMPTY, chameleon.getText());
    // The parse result is rooted at this type. Its first child, with its siblings, becomes the
    // content of the lazy node.
    return new HttpDocCommentParser().parse(this, builder).getFirstChildNode();
  }
}
