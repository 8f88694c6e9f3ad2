package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocCommentLazyElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Token groups of the HTTP request language, and the lexer's tokens that the grammar never sees:
 * comments and the text of handler scripts.
 */
public interface HttpRequestTokenTypeSets {
  /**
   * A '#' or '//' comment line.
   */
  IElementType LINE_COMMENT = new HttpRequestTokenType("LINE_COMMENT");

  /**
   * A run of comment lines holding '@' tags; parsed on its own into an HttpDocComment.
   */
  IElementType DOC_COMMENT = new HttpDocCommentLazyElementType();

  /**
   * The text between '{%' and '%}' of a pre-request or response handler script.
   */
  IElementType SCRIPT_TEXT = new HttpRequestTokenType("SCRIPT_TEXT");

  /**
   * DOC_COMMENT is included, so code that skips COMMENTS skips doc comments along with line
   * comments.
   */
  TokenSet COMMENTS = TokenSet.create(LINE_COMMENT, DOC_COMMENT);

  /**
   * The doc comment tag tokens, UNKNOWN included; a tag type added to HttpDocCommentElementTypes
   * must also be added here, or checks against this set will miss it.
   */
  TokenSet DOC_TAGS = TokenSet.create(HttpDocCommentElementTypes.NAME, HttpDocCommentElementTypes.NO_REDIRECT,
                                      HttpDocCommentElementTypes.NO_LOG_RESPONSE, HttpDocCommentElementTypes.NO_COOKIE_JAR,
                                      HttpDocCommentElementTypes.USE_OS_CREDENTIALS, HttpDocCommentElementTypes.TIMEOUT,
                                      HttpDocCommentElementTypes.CONNECTION_TIMEOUT, HttpDocCommentElementTypes.UNKNOWN);
}
