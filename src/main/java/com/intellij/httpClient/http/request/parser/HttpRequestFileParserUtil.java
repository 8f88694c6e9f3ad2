package com.intellij.httpClient.http.request.parser;

import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;

/**
 * Helpers of the generated HTTP request parser beyond the common ones.
 */
public class HttpRequestFileParserUtil extends GeneratedParserUtilBase {
  /**
   * Consumes the request method when the lexer's method word is one of the supported methods,
   * the standard ones or those that other request kinds contribute.
   */
  public static boolean consumeContributedMethod(PsiBuilder b, int l) {
    // A REQUEST_METHOD token alone is not enough; its text must be a supported method. Otherwise
    // nothing is consumed and false lets the parser try other alternatives.
    if (b.getTokenType() == HttpRequestElementTypes.REQUEST_METHOD &&
        HttpRequestLexerDistributionDetailsService.getInstance().allSupportedMethods(null).contains(b.getTokenText())) {
      b.advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * Consumes a token of handler script text.
   */
  public static boolean consumeEmbeddedToken(PsiBuilder b, int l) {
    // On any other token nothing is consumed and false is returned.
    if (b.getTokenType() == HttpRequestTokenTypeSets.SCRIPT_TEXT) {
      b.advanceLexer();
      return true;
    }
    return false;
  }
}
