/*
 * Builds the cookie jar tree. The parser lambda wraps the whole file in one root marker, steps
 * over line breaks and comment tokens, and hands each other line to parseLine. parseLine counts
 * the line's tabs, then either marks the five fields and the rest of the line or marks the whole
 * line as malformed. Record nodes become CookieRecordImpl, other nodes plain wrappers, and the
 * file a CookieStorageFile.
 */
package com.intellij.httpClient.http.request.cookies;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.cookies.psi.CookieElementTypes;
import com.intellij.httpClient.http.request.cookies.psi.impl.CookieRecordImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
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

/**
 * Parses the jar line by line: a line with at least five tab-separated fields is a cookie record (fields, then the
 * rest of the line), any other non-comment line is a malformed cookie.
 */
public final class CookieParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new CookieLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return (root, builder) -> {
      // The root marker must be done with the root type before getTreeBuilt is called, or there is
      // no tree to return.
      PsiBuilder.Marker file = builder.mark();
      while (!builder.eof()) {
        IElementType type = builder.getTokenType();
        if (type == CookieElementTypes.NEW_LINE || type == CookieElementTypes.COMMENT) {
          builder.advanceLexer();
        }
        else {
          parseLine(builder);
        }
      }
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  private static void parseLine(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker line = builder.mark();
    // probe saves the line start, so the tabs can be counted on a first pass and that pass undone
    // before the fields are marked.
    PsiBuilder.Marker probe = builder.mark();
    int tabs = 0;
    while (!builder.eof() && builder.getTokenType() != CookieElementTypes.NEW_LINE) {
      if (builder.getTokenType() == CookieElementTypes.TAB) tabs++;
      builder.advanceLexer();
    }
    // Five fields need four tabs. "a\tb\tc" has two, so its whole line, tokens included, becomes
    // one MALFORMED_COOKIE node.
    if (tabs < CookieElementTypes.FIELDS.length - 1) {
      // drop keeps the tokens the count consumed, and the line marker then covers them.
      probe.drop();
      line.done(CookieElementTypes.MALFORMED_COOKIE);
      return;
    }
    probe.rollbackTo();
    for (int i = 0; i < CookieElementTypes.FIELDS.length; i++) {
      if (i > 0) builder.advanceLexer(); // the tab before the field
      PsiBuilder.Marker field = builder.mark();
      // For an empty field, as in "a\t\tc\td\te", the current token is the next tab, so the path
      // node is done empty but still exists.
      if (builder.getTokenType() == CookieElementTypes.TEXT) builder.advanceLexer();
      field.done(CookieElementTypes.FIELDS[i]);
    }
    // Anything past the date, extra tabs and fields included, goes into RECORD_REST.
    PsiBuilder.Marker rest = builder.mark();
    while (!builder.eof() && builder.getTokenType() != CookieElementTypes.NEW_LINE) builder.advanceLexer();
    rest.done(CookieElementTypes.RECORD_REST);
    line.done(CookieElementTypes.COOKIE_RECORD);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return CookieElementTypes.FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    return node.getElementType() == CookieElementTypes.COOKIE_RECORD ? new CookieRecordImpl(node) : new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new CookieStorageFile(viewProvider);
  }
}
