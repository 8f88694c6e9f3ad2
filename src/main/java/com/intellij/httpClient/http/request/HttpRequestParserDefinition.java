/*
 * Tells the platform how to parse HTTP request files. Text is split into tokens by
 * HttpRequestLexer and parsed by HttpRequestFileParser. The tree's root is FILE, and the PSI root
 * is an HttpRequestPsiFile. createElement turns each other node into PSI: doc comment nodes get
 * their own classes, and every other node goes to the request element factory. Comment tokens come
 * from HttpRequestTokenTypeSets.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocElementType;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocCommentImpl;
import com.intellij.httpClient.http.request.lexer.HttpRequestLexer;
import com.intellij.httpClient.http.request.parser.HttpRequestFileParser;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class HttpRequestParserDefinition implements ParserDefinition {
  /**
   * The root node type is created once and tied to HttpRequestLanguage, so every parsed request
   * file shares it.
   */
  public static final IFileElementType FILE = new IFileElementType(HttpRequestLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new HttpRequestLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new HttpRequestFileParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    // Tokens in this set are treated as comments, not as code.
    return HttpRequestTokenTypeSets.COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    // No token type is reported as a string literal.
    return TokenSet.EMPTY;
  }

  /**
   * Doc comments and their tags have their own classes; every other node is built by the HTTP
   * request element factory.
   */
  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    // Element types are single shared instances, so identity comparison is enough here. The doc
    // comment node is checked before the broader doc element type test.
    if (type == HttpRequestTokenTypeSets.DOC_COMMENT) {
      return new HttpDocCommentImpl(node);
    }
    if (type instanceof HttpDocElementType) {
      return HttpDocCommentElementTypes.Factory.createElement(node);
    }
    return HttpRequestElementTypes.Factory.createElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new HttpRequestPsiFile(viewProvider);
  }
}
