/*
 * Turns the tokens of a request documentation comment into a tree. The comment is a run of lines,
 * and each line opens with COMMENT_START and holds either one recognised tag or free COMMENT_TEXT.
 * Control flows parse → parseLight → parse_root_ → doc_comment, which loops over comment_line, and
 * each line tries comment_tag and its tag rules in a fixed order. Every method shares the one
 * PsiBuilder and passes a nesting level one deeper per call for the recursion guard. Tag rules are
 * pinned on their keyword, so a tag with missing parts still yields its node plus an error.
 */
package com.intellij.httpClient.http.request.documentation.comments.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import static com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes.*;
import static com.intellij.lang.parser.GeneratedParserUtilBase.*;

public class HttpDocCommentParser implements PsiParser, LightPsiParser {

  /**
   * The returned tree is only complete after parseLight has closed the root marker, which is why
   * the tree is fetched afterwards.
   */
  public ASTNode parse(IElementType t, PsiBuilder b) {
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // This must run before any other helper, because they read the error state and EXTENDS_SETS_
    // carried by the adapted builder; reassigning b makes every later call use it.
    b = adapt_builder_(t, b, this, EXTENDS_SETS_);
    // The root section sits at level 0 and is closed with type t. TRUE_CONDITION lets that
    // top-level exit keep consuming any tokens the line loop left behind, instead of leaving them
    // outside the tree.
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    r = parse_root_(t, b);
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  protected boolean parse_root_(final IElementType t, final PsiBuilder b) {
    return parse_root_(t, b, 0);
  }

  static boolean parse_root_(final IElementType t, final PsiBuilder b, final int l) {
    return doc_comment(b, l + 1);
  }

  /**
   * Putting all nine tag types in one set marks each specific tag as a kind of COMMENT_TAG.
   * Combined with _COLLAPSE_ in comment_tag, the wrapper is dropped when it holds a single such
   * node, so a NAME line yields NAME_TAG directly rather than COMMENT_TAG around NAME_TAG.
   */
  public static final TokenSet[] EXTENDS_SETS_ = new TokenSet[] {
    create_token_set_(COMMENT_TAG, CONNECTION_TIMEOUT_TAG, NAME_TAG, NO_COOKIE_JAR_TAG,
      NO_LOG_RESPONSE_TAG, NO_REDIRECT_TAG, SOCKET_TIMEOUT_TAG, UNKNOWN_TAG,
      USE_OS_CREDENTIALS_TAG),
  };

  /* ********************************************************** */
  // COMMENT_START (comment_tag | COMMENT_TEXT*)
  static boolean comment_line(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "comment_line")) return false;
    // Bailing out before opening a marker makes a non-COMMENT_START token end doc_comment's loop
    // without consuming anything.
    if (!nextTokenIs(b, COMMENT_START)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, COMMENT_START);
    // Once COMMENT_START is consumed the line counts as parsed even if the rest fails, so r || p
    // is true and the loop moves on.
    p = r; // pin = 1
    r = r && comment_line_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /**
   * Tries a tag first and falls back to free text. Because the text loop accepts zero tokens, this
   * succeeds after any COMMENT_START; a lone COMMENT_START gives an empty line.
   */
  private static boolean comment_line_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "comment_line_1")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = comment_tag(b, l + 1);
    if (!r) r = comment_line_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // COMMENT_TEXT*
  private static boolean comment_line_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "comment_line_1_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      // Stops the loop if no token was consumed since position c, guarding against spinning in
      // place.
      if (!empty_element_parsed_guard_(b, "comment_line_1_1", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // unknown_tag | no_redirect_tag | no_log_response_tag |
  //                       no_cookie_jar_tag |
  //                       use_os_credentials_tag |
  //                       name_tag |
  //                       socket_timeout_tag |
  //                       connection_timeout_tag
  public static boolean comment_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "comment_tag")) return false;
    boolean r;
    // The "<comment tag>" label names this alternative in error text. A false result with no pin
    // rolls the marker back, letting comment_line_1 fall back to text.
    Marker m = enter_section_(b, l, _COLLAPSE_, COMMENT_TAG, "<comment tag>");
    // Each alternative checks its own first token with nextTokenIs and returns false without
    // consuming otherwise, so the first rule whose keyword is next wins.
    r = unknown_tag(b, l + 1);
    if (!r) r = no_redirect_tag(b, l + 1);
    if (!r) r = no_log_response_tag(b, l + 1);
    if (!r) r = no_cookie_jar_tag(b, l + 1);
    if (!r) r = use_os_credentials_tag(b, l + 1);
    if (!r) r = name_tag(b, l + 1);
    if (!r) r = socket_timeout_tag(b, l + 1);
    if (!r) r = connection_timeout_tag(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // CONNECTION_TIMEOUT ('=')* INTEGER TIME_SUFFIX? COMMENT_TEXT*
  public static boolean connection_timeout_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "connection_timeout_tag")) return false;
    if (!nextTokenIs(b, CONNECTION_TIMEOUT)) return false;
    boolean r, p;
    // Produces a CONNECTION_TIMEOUT_TAG node spanning the keyword, optional '=' signs, number,
    // optional suffix and trailing text.
    Marker m = enter_section_(b, l, _NONE_, CONNECTION_TIMEOUT_TAG, null);
    r = consumeToken(b, CONNECTION_TIMEOUT);
    p = r; // pin = 1
    // report_error_ records a missing part as an error at the current position.
    r = r && report_error_(b, connection_timeout_tag_1(b, l + 1));
    // In the p && part && r form, each later part is still called whenever the keyword was
    // consumed, even after an earlier failure. For CONNECTION_TIMEOUT COMMENT_TEXT, the missing
    // INTEGER is reported, the suffix is skipped and the text is still pulled into the tag.
    r = p && report_error_(b, consumeToken(b, INTEGER)) && r;
    r = p && report_error_(b, connection_timeout_tag_3(b, l + 1)) && r;
    r = p && connection_timeout_tag_4(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    // Returns true whenever the keyword was consumed, so comment_tag tries no further alternatives
    // and the line does not fall back to plain text.
    return r || p;
  }

  // ('=')*
  private static boolean connection_timeout_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "connection_timeout_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, EQUAL)) break;
      if (!empty_element_parsed_guard_(b, "connection_timeout_tag_1", c)) break;
    }
    return true;
  }

  // TIME_SUFFIX?
  private static boolean connection_timeout_tag_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "connection_timeout_tag_3")) return false;
    // The match result is ignored because the suffix is optional; both CONNECTION_TIMEOUT INTEGER
    // and CONNECTION_TIMEOUT INTEGER TIME_SUFFIX are accepted.
    consumeToken(b, TIME_SUFFIX);
    return true;
  }

  // COMMENT_TEXT*
  private static boolean connection_timeout_tag_4(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "connection_timeout_tag_4")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "connection_timeout_tag_4", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // comment_line*
  static boolean doc_comment(PsiBuilder b, int l) {
    // Always returns true, so an empty comment gives an empty root. The loop ends at the first
    // token that does not open a line.
    if (!recursion_guard_(b, l, "doc_comment")) return false;
    while (true) {
      int c = current_position_(b);
      if (!doc_comment_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "doc_comment", c)) break;
    }
    return true;
  }

  // comment_line
  private static boolean doc_comment_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "doc_comment_0")) return false;
    // A private marker lets a failed attempt be rolled back, but comment_line only fails before
    // consuming COMMENT_START, so a false result leaves the position unchanged.
    Marker m = enter_section_(b);
    boolean r;
    r = comment_line(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // NAME COMMENT_TEXT*
  public static boolean name_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "name_tag")) return false;
    if (!nextTokenIs(b, NAME)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, NAME_TAG, null);
    r = consumeToken(b, NAME);
    p = r; // pin = 1
    // Any number of text tokens may follow the keyword. NAME COMMENT_TEXT COMMENT_TEXT becomes one
    // NAME_TAG holding all three tokens.
    r = r && name_tag_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // COMMENT_TEXT*
  private static boolean name_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "name_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "name_tag_1", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // NO_COOKIE_JAR{
  // pin=1
  // } COMMENT_TEXT*
  public static boolean no_cookie_jar_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "no_cookie_jar_tag")) return false;
    if (!nextTokenIs(b, NO_COOKIE_JAR)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, NO_COOKIE_JAR_TAG, null);
    r = consumeToken(b, NO_COOKIE_JAR);
    p = r; // pin = 1
    // Trailing text is absorbed into the tag instead of forming separate line content.
    r = r && no_cookie_jar_tag_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // COMMENT_TEXT*
  private static boolean no_cookie_jar_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "no_cookie_jar_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "no_cookie_jar_tag_1", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // NO_LOG_RESPONSE{
  // pin=1
  // } COMMENT_TEXT*
  public static boolean no_log_response_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "no_log_response_tag")) return false;
    if (!nextTokenIs(b, NO_LOG_RESPONSE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, NO_LOG_RESPONSE_TAG, null);
    r = consumeToken(b, NO_LOG_RESPONSE);
    p = r; // pin = 1
    // Same shape as no_cookie_jar_tag: a pinned keyword then optional text, giving a
    // NO_LOG_RESPONSE_TAG node.
    r = r && no_log_response_tag_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // COMMENT_TEXT*
  private static boolean no_log_response_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "no_log_response_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "no_log_response_tag_1", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // NO_REDIRECT{
  // pin=1
  // } COMMENT_TEXT*
  public static boolean no_redirect_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "no_redirect_tag")) return false;
    if (!nextTokenIs(b, NO_REDIRECT)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, NO_REDIRECT_TAG, null);
    r = consumeToken(b, NO_REDIRECT);
    p = r; // pin = 1
    // Same shape as the other keyword-only tags, producing NO_REDIRECT_TAG with any trailing text
    // inside it.
    r = r && no_redirect_tag_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // COMMENT_TEXT*
  private static boolean no_redirect_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "no_redirect_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "no_redirect_tag_1", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // TIMEOUT ('=')* INTEGER TIME_SUFFIX? COMMENT_TEXT*
  public static boolean socket_timeout_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "socket_timeout_tag")) return false;
    if (!nextTokenIs(b, TIMEOUT)) return false;
    boolean r, p;
    // The TIMEOUT keyword produces a SOCKET_TIMEOUT_TAG node, distinct from the CONNECTION_TIMEOUT
    // rule above.
    Marker m = enter_section_(b, l, _NONE_, SOCKET_TIMEOUT_TAG, null);
    r = consumeToken(b, TIMEOUT);
    p = r; // pin = 1
    r = r && report_error_(b, socket_timeout_tag_1(b, l + 1));
    // As in connection_timeout_tag, parts after the pinned keyword are each attempted. For TIMEOUT
    // EQUAL EQUAL INTEGER, both '=' are consumed by the loop and the number still matches.
    r = p && report_error_(b, consumeToken(b, INTEGER)) && r;
    r = p && report_error_(b, socket_timeout_tag_3(b, l + 1)) && r;
    r = p && socket_timeout_tag_4(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // ('=')*
  private static boolean socket_timeout_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "socket_timeout_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, EQUAL)) break;
      if (!empty_element_parsed_guard_(b, "socket_timeout_tag_1", c)) break;
    }
    return true;
  }

  // TIME_SUFFIX?
  private static boolean socket_timeout_tag_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "socket_timeout_tag_3")) return false;
    // Optional, so a missing suffix never fails the tag.
    consumeToken(b, TIME_SUFFIX);
    return true;
  }

  // COMMENT_TEXT*
  private static boolean socket_timeout_tag_4(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "socket_timeout_tag_4")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "socket_timeout_tag_4", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // UNKNOWN{
  // pin=1
  // } COMMENT_TEXT*
  public static boolean unknown_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "unknown_tag")) return false;
    if (!nextTokenIs(b, UNKNOWN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, UNKNOWN_TAG, null);
    // UNKNOWN is tried first in comment_tag. Because it is pinned, any line starting with this
    // token becomes an UNKNOWN_TAG with its text.
    r = consumeToken(b, UNKNOWN);
    p = r; // pin = 1
    r = r && unknown_tag_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // COMMENT_TEXT*
  private static boolean unknown_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "unknown_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      if (!empty_element_parsed_guard_(b, "unknown_tag_1", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // USE_OS_CREDENTIALS{
  // pin=1
  // } COMMENT_TEXT*
  public static boolean use_os_credentials_tag(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "use_os_credentials_tag")) return false;
    if (!nextTokenIs(b, USE_OS_CREDENTIALS)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, USE_OS_CREDENTIALS_TAG, null);
    r = consumeToken(b, USE_OS_CREDENTIALS);
    p = r; // pin = 1
    // Same shape as the other keyword-only tags, producing USE_OS_CREDENTIALS_TAG with any
    // trailing text inside it.
    r = r && use_os_credentials_tag_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // COMMENT_TEXT*
  private static boolean use_os_credentials_tag_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "use_os_credentials_tag_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, COMMENT_TEXT)) break;
      // Like every star loop here, this one returns true even when zero text tokens follow the
      // keyword.
      if (!empty_element_parsed_guard_(b, "use_os_credentials_tag_1", c)) break;
    }
    return true;
  }

}
