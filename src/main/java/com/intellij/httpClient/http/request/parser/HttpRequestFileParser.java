/*
 * Builds the PSI tree for a file of HTTP requests by recursive descent over the token stream of a
 * PsiBuilder. parse and parseLight adapt the builder, open a root section and hand control to
 * block, which walks imports, then request blocks, file-variable blocks and run blocks, then
 * trailing separators. Each static method matches the grammar rule quoted in the comment above it
 * and calls others with the nesting level l raised by one. All shared state lives in the builder:
 * its position, the markers opened by enter_section_ and closed by exit_section_, and whatever
 * error and recovery state those helpers keep. A rule returns true when it matched, and a pinned
 * rule also returns true once its pinned prefix matched, so callers stop trying other alternatives
 * from that point.
 */
package com.intellij.httpClient.http.request.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import static com.intellij.httpClient.http.request.parser.HttpRequestFileParserUtil.*;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*;

/**
 * Serves both parser interfaces: parse returns the finished AST, while parseLight only drives the
 * builder, and parse delegates to parseLight before collecting the tree.
 */
public class HttpRequestFileParser implements PsiParser, LightPsiParser {

  /**
   * The root node of the returned tree carries type t, because parseLight closes its outermost
   * section with that type before getTreeBuilt is called.
   */
  public ASTNode parse(IElementType t, PsiBuilder b) {
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    boolean r;
    // adapt_builder_ may hand back a different builder, so b is reassigned and every later call
    // here works on the adapted one; EXTENDS_SETS_ is passed in at this point so the helpers know
    // which element types are grouped together.
    b = HttpRequestFileParserUtil.adapt_builder_(t, b, this, EXTENDS_SETS_);
    // The root section opens at level 0 with the _COLLAPSE_ kind; the rules below it start at
    // level 1 through parse_root_.
    Marker m = HttpRequestFileParserUtil.enter_section_(b, 0, _COLLAPSE_, null);
    r = parse_root_(t, b);
    // The root marker is closed with t and with the result r of the root rule, so the whole file
    // ends up under one node of the requested type.
    HttpRequestFileParserUtil.exit_section_(b, 0, m, t, r, true, HttpRequestFileParserUtil.TRUE_CONDITION);
  }

  /**
   * Overridable entry to the root rule; it fixes the starting level at 0 and leaves the real work
   * to the static form.
   */
  protected boolean parse_root_(final IElementType t, final PsiBuilder b) {
    return parse_root_(t, b, 0);
  }

  /**
   * The whole file is a single block rule; this static form takes the level explicitly so it can
   * also be called from other static code.
   */
  static boolean parse_root_(final IElementType t, final PsiBuilder b, final int l) {
    return block(b, l + 1);
  }

  /**
   * Two groups of element types handed to adapt_builder_. The first puts INPUT_FILE and
   * MESSAGE_BODY, the two things request_message can produce, with REQUEST_MESSAGE; the second
   * puts the three body forms and REQUEST_MESSAGES_GROUP with REQUEST_BODY. request_message and
   * request_body are the rules that open _COLLAPSE_ sections, and these sets are what relate their
   * own type to the child types they wrap.
   */
  public static final TokenSet[] EXTENDS_SETS_ = new TokenSet[]{
    HttpRequestFileParserUtil.create_token_set_(INPUT_FILE, MESSAGE_BODY, REQUEST_MESSAGE),
    HttpRequestFileParserUtil.create_token_set_(FORM_URLENCODED_BODY, MULTIPART_MESSAGE, REQUEST_BODY, REQUEST_MESSAGES_GROUP),
  };

  /* ********************************************************** */
  // <<consumeContributedMethod>>
  public static boolean Method(final PsiBuilder b, final int l) {
    // The method word is matched by consumeContributedMethod from the util class, so which words
    // count as a method is decided there; this rule only wraps the result in a METHOD node with
    // the description <method>.
    if (!recursion_guard_(b, l, "Method")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, METHOD, "<method>");
    r = consumeContributedMethod(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // dynamic_variable
  //   | variable
  static boolean any_variable(PsiBuilder b, int l) {
    // Both alternatives begin with LBRACES, so any other token fails here at once without opening
    // a section.
    if (!recursion_guard_(b, l, "any_variable")) return false;
    if (!nextTokenIs(b, LBRACES)) return false;
    boolean r;
    // dynamic_variable goes first because it needs LBRACES followed by DYNAMIC_SIGN and does not
    // pin on LBRACES alone; when the sign is missing it fails and variable gets the same input. In
    // the other order variable would pin on LBRACES and return true for a dynamic variable too, so
    // dynamic_variable would never be reached.
    r = dynamic_variable(b, l + 1);
    if (!r) r = variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // host (':' port?)?
  static boolean authority(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "authority")) return false;
    // Fails fast unless the next token can start a host, that is a HOST_VALUE or the LBRACES of a
    // variable.
    if (!nextTokenIs(b, "", HOST_VALUE, LBRACES)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = host(b, l + 1);
    // Pinned on the host; authority_1 returns true whether or not a colon follows, so in practice
    // a matched host is enough for the whole rule to succeed.
    p = r; // pin = 1
    r = r && authority_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (':' port?)?
  private static boolean authority_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "authority_1")) return false;
    // The optional part's own result is dropped, so a host with no colon after it still counts as
    // a complete authority.
    authority_1_0(b, l + 1);
    return true;
  }

  // ':' port?
  private static boolean authority_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "authority_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The colon is required in this sequence but the port after it is optional, so a host followed
    // by a bare COLON is accepted as an authority with no PORT node.
    r = consumeToken(b, COLON);
    r = r && authority_1_0_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // port?
  private static boolean authority_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "authority_1_0_1")) return false;
    port(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // import_block*
  //     (request_block | file_variables_block | run_block)*
  //     REQUEST_SEPARATOR*
  static boolean block(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "block")) return false;
    boolean r;
    // The three parts run in order, and each returns true after its guard however many items it
    // matched, so block accepts any input; tokens left over after the trailing separators are not
    // consumed by this rule.
    Marker m = enter_section_(b);
    r = block_0(b, l + 1);
    r = r && block_1(b, l + 1);
    r = r && block_2(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // import_block*
  private static boolean block_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "block_0")) return false;
    // Imports are only collected at the start; once block_1 begins, its alternatives do not
    // include import_block, so a later HTTP_IMPORT is not matched by this loop.
    while (true) {
      // c records the builder position before each pass and is handed to
      // empty_element_parsed_guard_, which decides whether to go on; a pass that succeeded without
      // consuming would otherwise repeat forever. The same pattern is used by every repetition
      // loop below.
      int c = current_position_(b);
      if (!import_block(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "block_0", c)) break;
    }
    return true;
  }

  // (request_block | file_variables_block | run_block)*
  private static boolean block_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "block_1")) return false;
    // Repeats the three-way choice until none of them matches; the loop itself never fails, so a
    // file with only imports or with nothing at all still parses.
    while (true) {
      int c = current_position_(b);
      if (!block_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "block_1", c)) break;
    }
    return true;
  }

  // request_block | file_variables_block | run_block
  private static boolean block_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "block_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Alternatives are tried in this order and the first success ends the choice; request_block
    // comes first, so file_variables_block and run_block only see input that request_block did not
    // accept. request_block can itself start with separators and file variables.
    r = request_block(b, l + 1);
    if (!r) r = file_variables_block(b, l + 1);
    if (!r) r = run_block(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // REQUEST_SEPARATOR*
  private static boolean block_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "block_2")) return false;
    // Separators left at the very end of the file, after the last block, are absorbed here.
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, REQUEST_SEPARATOR)) break;
      if (!empty_element_parsed_guard_(b, "block_2", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // DIFFERENCE_SIGN file_path
  public static boolean difference_file(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "difference_file")) return false;
    // Fails at once unless DIFFERENCE_SIGN is next, before any section is opened.
    if (!nextTokenIs(b, DIFFERENCE_SIGN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, DIFFERENCE_FILE, null);
    r = consumeToken(b, DIFFERENCE_SIGN);
    // Pinned on DIFFERENCE_SIGN: once the sign is consumed the rule returns true even if no file
    // path follows, so request_5 treats the sign as a difference file instead of stopping its
    // loop.
    p = r; // pin = 1
    r = r && file_path(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // '{{' '$' dynamic_variable_expr? '}}'
  public static boolean dynamic_variable(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable")) return false;
    // Cheap precheck on LBRACES; the DYNAMIC_SIGN after it is checked by consumeTokens below.
    if (!nextTokenIs(b, LBRACES)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, DYNAMIC_VARIABLE, null);
    // Both LBRACES and DYNAMIC_SIGN must be present; the 2 given to consumeTokens matches the pin
    // at the second token, and p is taken from r only after the pair, so LBRACES alone does not
    // pin this rule and any_variable can fall back to variable.
    r = consumeTokens(b, 2, LBRACES, DYNAMIC_SIGN);
    p = r; // pin = 2
    // dynamic_variable_2 returns true whether or not an expression is present, so report_error_
    // only matters when the recursion guard trips; r stays true in the normal case.
    r = r && report_error_(b, dynamic_variable_2(b, l + 1));
    // Written as p && consume && r, the closing RBRACES is still tried whenever the rule is
    // pinned, even after an earlier failure, and r ends true only if every part matched. Example:
    // LBRACES DYNAMIC_SIGN RBRACES gives true with nothing between the braces.
    r = p && consumeToken(b, RBRACES) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // dynamic_variable_expr?
  private static boolean dynamic_variable_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_2")) return false;
    dynamic_variable_expr(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // INTEGER | FLOAT | STRING
  public static boolean dynamic_variable_arg(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_arg")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, DYNAMIC_VARIABLE_ARG, "<dynamic variable arg>");
    // Tried in the order INTEGER, FLOAT, STRING; the first token type that matches becomes the
    // DYNAMIC_VARIABLE_ARG, and any other token fails the rule.
    r = consumeToken(b, INTEGER);
    if (!r) r = consumeToken(b, FLOAT);
    if (!r) r = consumeToken(b, STRING);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // '(' (dynamic_variable_arg (',' dynamic_variable_arg)*)? ','? ')'
  public static boolean dynamic_variable_args(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_args")) return false;
    // Fails at once unless LPAR is next, so a dynamic variable without parentheses never opens
    // this section.
    if (!nextTokenIs(b, LPAR)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, DYNAMIC_VARIABLE_ARGS, null);
    r = consumeToken(b, LPAR);
    // Pinned on LPAR: after it, the argument list, the trailing comma and RPAR are each attempted
    // even when an earlier step failed, because every later step is written as p && step && r; a
    // missing RPAR still leaves the rule returning true.
    p = r; // pin = 1
    // Example for LPAR INTEGER COMMA FLOAT COMMA STRING COMMA RPAR: the first arg is INTEGER, the
    // loop takes the two comma-and-arg pairs, the next pass consumes COMMA but finds RPAR instead
    // of an arg and fails, then dynamic_variable_args_2 takes that trailing comma and RPAR closes
    // the list.
    r = r && report_error_(b, dynamic_variable_args_1(b, l + 1));
    r = p && report_error_(b, dynamic_variable_args_2(b, l + 1)) && r;
    r = p && consumeToken(b, RPAR) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (dynamic_variable_arg (',' dynamic_variable_arg)*)?
  private static boolean dynamic_variable_args_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_args_1")) return false;
    dynamic_variable_args_1_0(b, l + 1);
    return true;
  }

  // dynamic_variable_arg (',' dynamic_variable_arg)*
  private static boolean dynamic_variable_args_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_args_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // At least one argument is needed for this sequence; when none is present the whole optional
    // group in dynamic_variable_args_1 is skipped.
    r = dynamic_variable_arg(b, l + 1);
    r = r && dynamic_variable_args_1_0_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // (',' dynamic_variable_arg)*
  private static boolean dynamic_variable_args_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_args_1_0_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!dynamic_variable_args_1_0_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "dynamic_variable_args_1_0_1", c)) break;
    }
    return true;
  }

  // ',' dynamic_variable_arg
  private static boolean dynamic_variable_args_1_0_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_args_1_0_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The comma and the argument after it are one unit, so a comma followed by something other
    // than an argument fails the pass and is left for the trailing-comma rule.
    r = consumeToken(b, COMMA);
    r = r && dynamic_variable_arg(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // ','?
  private static boolean dynamic_variable_args_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_args_2")) return false;
    // Result ignored: a single trailing comma before RPAR is allowed but not required.
    consumeToken(b, COMMA);
    return true;
  }

  /* ********************************************************** */
  // dynamic_variable_reference? dynamic_variable_args?
  public static boolean dynamic_variable_expr(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_expr")) return false;
    boolean r;
    // Both parts are optional, so apart from the recursion guard this returns true even when
    // neither an identifier nor an argument list follows the DYNAMIC_SIGN.
    Marker m = enter_section_(b, l, _NONE_, DYNAMIC_VARIABLE_EXPR, "<dynamic variable expr>");
    r = dynamic_variable_expr_0(b, l + 1);
    r = r && dynamic_variable_expr_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // dynamic_variable_reference?
  private static boolean dynamic_variable_expr_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_expr_0")) return false;
    // The identifier comes before the argument list, so an argument list can stand alone but
    // cannot precede the name.
    dynamic_variable_reference(b, l + 1);
    return true;
  }

  // dynamic_variable_args?
  private static boolean dynamic_variable_expr_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_expr_1")) return false;
    dynamic_variable_args(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // DYNAMIC_VARIABLE_IDENTIFIER
  public static boolean dynamic_variable_reference(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "dynamic_variable_reference")) return false;
    // Only DYNAMIC_VARIABLE_IDENTIFIER is accepted; on success the short section form marks the
    // single token as a DYNAMIC_VARIABLE_REFERENCE.
    if (!nextTokenIs(b, DYNAMIC_VARIABLE_IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, DYNAMIC_VARIABLE_IDENTIFIER);
    exit_section_(b, m, DYNAMIC_VARIABLE_REFERENCE, r);
    return r;
  }

  /* ********************************************************** */
  // INPUT_FILE_PATH |
  //    DIFFERENCE_FILE_PATH |
  //    HANDLER_FILE_PATH
  public static boolean file_path(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_path")) return false;
    boolean r;
    // Accepts any of three path token types, so input_file, difference_file, pre_request_handler
    // and response_handler can all share one FILE_PATH rule.
    Marker m = enter_section_(b, l, _NONE_, FILE_PATH, "< file path>");
    r = consumeToken(b, INPUT_FILE_PATH);
    if (!r) r = consumeToken(b, DIFFERENCE_FILE_PATH);
    if (!r) r = consumeToken(b, HANDLER_FILE_PATH);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // FILE_VARIABLE_BEGIN file_variable_name EQUALS file_variable_value
  public static boolean file_variable(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variable")) return false;
    // Fails at once unless FILE_VARIABLE_BEGIN is next; request_block_1 relies on this to end its
    // loop cheaply.
    if (!nextTokenIs(b, FILE_VARIABLE_BEGIN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, FILE_VARIABLE, null);
    r = consumeToken(b, FILE_VARIABLE_BEGIN);
    // Pinned on FILE_VARIABLE_BEGIN, so once that token is consumed the rule returns true even
    // when the name, EQUALS or value is missing.
    p = r; // pin = 1
    // After the pin, name, EQUALS and value are each attempted even if an earlier one failed.
    // Example: FILE_VARIABLE_BEGIN EQUALS FILE_VARIABLE_VALUE_PART with no IDENTIFIER makes
    // report_error_ record the missing name, EQUALS and the value are still consumed, and the rule
    // returns true through p.
    r = r && report_error_(b, file_variable_name(b, l + 1));
    r = p && report_error_(b, consumeToken(b, EQUALS)) && r;
    // file_variable_value returns true with zero parts, so FILE_VARIABLE_BEGIN IDENTIFIER EQUALS
    // followed by nothing still gives r true with an empty value.
    r = p && file_variable_value(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // VAR_VALUE_ESCAPED
  public static boolean file_variable_escaped_part(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variable_escaped_part")) return false;
    // Fails at once unless VAR_VALUE_ESCAPED is next; the single token becomes a
    // FILE_VARIABLE_ESCAPED_PART node.
    if (!nextTokenIs(b, VAR_VALUE_ESCAPED)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, VAR_VALUE_ESCAPED);
    exit_section_(b, m, FILE_VARIABLE_ESCAPED_PART, r);
    return r;
  }

  /* ********************************************************** */
  // IDENTIFIER
  public static boolean file_variable_name(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variable_name")) return false;
    // Only IDENTIFIER is accepted; the short section form marks it as FILE_VARIABLE_NAME on
    // success.
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, IDENTIFIER);
    exit_section_(b, m, FILE_VARIABLE_NAME, r);
    return r;
  }

  /* ********************************************************** */
  // (FILE_VARIABLE_VALUE_PART | any_variable |file_variable_escaped_part)*
  public static boolean file_variable_value(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variable_value")) return false;
    // Zero or more parts, and the section is closed with true whatever the loop found, so this
    // rule reports success even for an empty value.
    Marker m = enter_section_(b, l, _NONE_, FILE_VARIABLE_VALUE, "< file variable value>");
    while (true) {
      int c = current_position_(b);
      if (!file_variable_value_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "file_variable_value", c)) break;
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // FILE_VARIABLE_VALUE_PART | any_variable |file_variable_escaped_part
  private static boolean file_variable_value_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variable_value_0")) return false;
    boolean r;
    // Plain value text is tried first, then a variable, then an escaped sequence; a run such as
    // FILE_VARIABLE_VALUE_PART, a variable, VAR_VALUE_ESCAPED collects all three under one
    // FILE_VARIABLE_VALUE.
    r = consumeToken(b, FILE_VARIABLE_VALUE_PART);
    if (!r) r = any_variable(b, l + 1);
    if (!r) r = file_variable_escaped_part(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // REQUEST_SEPARATOR* file_variable+
  static boolean file_variables_block(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variables_block")) return false;
    // Fails at once unless the next token is FILE_VARIABLE_BEGIN or REQUEST_SEPARATOR, the only
    // two tokens this rule can begin with.
    if (!nextTokenIs(b, "", FILE_VARIABLE_BEGIN, REQUEST_SEPARATOR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Leading separators are optional but at least one file_variable must follow; separators with
    // nothing after them make the whole rule fail.
    r = file_variables_block_0(b, l + 1);
    r = r && file_variables_block_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // REQUEST_SEPARATOR*
  private static boolean file_variables_block_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variables_block_0")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, REQUEST_SEPARATOR)) break;
      if (!empty_element_parsed_guard_(b, "file_variables_block_0", c)) break;
    }
    return true;
  }

  // file_variable+
  private static boolean file_variables_block_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "file_variables_block_1")) return false;
    Marker m = enter_section_(b);
    // The first file_variable is mandatory and sets r; the loop for more runs only when it
    // matched, and m brackets the whole run so a failed first match closes the section as failed.
    boolean r = file_variable(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!file_variable(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "file_variables_block_1", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // !(REQUEST_SEPARATOR | response_handler | input_file | output_file | difference_file | run_block)
  static boolean form_recover(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_recover")) return false;
    // The alternatives run inside a _NOT_ section and the result is inverted, so form_recover
    // returns true exactly when none of the listed constructs starts at the current position; it
    // serves as the stop test handed to form_urlencoded_body.
    Marker m = enter_section_(b, l, _NOT_);
    boolean r = form_recover_0(b, l + 1);
    r = !r;
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // REQUEST_SEPARATOR | response_handler | input_file | output_file | difference_file | run_block
  private static boolean form_recover_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_recover_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The stop list: REQUEST_SEPARATOR, a response handler, an input, output or difference file,
    // or a run block; when one of these is next, form_recover returns false.
    r = consumeToken(b, REQUEST_SEPARATOR);
    if (!r) r = response_handler(b, l + 1);
    if (!r) r = input_file(b, l + 1);
    if (!r) r = output_file(b, l + 1);
    if (!r) r = difference_file(b, l + 1);
    if (!r) r = run_block(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // form_urlencoded_parameter (AND form_urlencoded_parameter)*
  public static boolean form_urlencoded_body(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_body")) return false;
    boolean r, p;
    // Pinned on the first parameter, with form_recover handed to exit_section_ as the recovery
    // predicate, so an error in a form body is bounded by the constructs form_recover stops at.
    Marker m = enter_section_(b, l, _NONE_, FORM_URLENCODED_BODY, "<form urlencoded body>");
    // Example: QUERY_NAME EQUALS QUERY_VALUE AND QUERY_NAME gives two parameters, the first with a
    // value and the second with a key only.
    r = form_urlencoded_parameter(b, l + 1);
    p = r; // pin = 1
    r = r && form_urlencoded_body_1(b, l + 1);
    exit_section_(b, l, m, r, p, HttpRequestFileParser::form_recover);
    return r || p;
  }

  // (AND form_urlencoded_parameter)*
  private static boolean form_urlencoded_body_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_body_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!form_urlencoded_body_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "form_urlencoded_body_1", c)) break;
    }
    return true;
  }

  // AND form_urlencoded_parameter
  private static boolean form_urlencoded_body_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_body_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // AND and the parameter after it are one unit; an AND with no key after it fails the pass and
    // ends the loop.
    r = consumeToken(b, AND);
    r = r && form_urlencoded_parameter(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // form_urlencoded_parameter_key (EQUALS form_urlencoded_parameter_value)?
  public static boolean form_urlencoded_parameter(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_parameter")) return false;
    boolean r, p;
    // Pinned on the key, so a key alone is a complete parameter; the EQUALS part is optional.
    Marker m = enter_section_(b, l, _NONE_, FORM_URLENCODED_PARAMETER, "<form urlencoded parameter>");
    r = form_urlencoded_parameter_key(b, l + 1);
    p = r; // pin = 1
    // form_urlencoded_parameter_1 returns true whether or not EQUALS follows, and the value rule
    // accepts zero parts, so a key followed by EQUALS and nothing else still yields a parameter
    // with an empty value.
    r = r && form_urlencoded_parameter_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (EQUALS form_urlencoded_parameter_value)?
  private static boolean form_urlencoded_parameter_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_parameter_1")) return false;
    form_urlencoded_parameter_1_0(b, l + 1);
    return true;
  }

  // EQUALS form_urlencoded_parameter_value
  private static boolean form_urlencoded_parameter_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_parameter_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, EQUALS);
    r = r && form_urlencoded_parameter_value(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // (QUERY_NAME | PERCENT_ESCAPED | any_variable)+
  public static boolean form_urlencoded_parameter_key(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_parameter_key")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, FORM_URLENCODED_PARAMETER_KEY, "<form urlencoded parameter key>");
    // One or more pieces, the first one required: QUERY_NAME PERCENT_ESCAPED QUERY_NAME is a
    // single key node, and a variable may appear at any point in it.
    r = form_urlencoded_parameter_key_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!form_urlencoded_parameter_key_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "form_urlencoded_parameter_key", c)) break;
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // QUERY_NAME | PERCENT_ESCAPED | any_variable
  private static boolean form_urlencoded_parameter_key_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_parameter_key_0")) return false;
    boolean r;
    // Name text, then a percent escape, then a variable, in that order; the first that matches
    // wins for this piece.
    r = consumeToken(b, QUERY_NAME);
    if (!r) r = consumeToken(b, PERCENT_ESCAPED);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // (QUERY_VALUE | PERCENT_ESCAPED | any_variable)*
  public static boolean form_urlencoded_parameter_value(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_parameter_value")) return false;
    // Zero or more pieces and closed with true, so an empty value after EQUALS is accepted.
    Marker m = enter_section_(b, l, _NONE_, FORM_URLENCODED_PARAMETER_VALUE, "<form urlencoded parameter value>");
    while (true) {
      int c = current_position_(b);
      if (!form_urlencoded_parameter_value_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "form_urlencoded_parameter_value", c)) break;
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // QUERY_VALUE | PERCENT_ESCAPED | any_variable
  private static boolean form_urlencoded_parameter_value_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "form_urlencoded_parameter_value_0")) return false;
    boolean r;
    // Same choice as for keys but with QUERY_VALUE in place of QUERY_NAME.
    r = consumeToken(b, QUERY_VALUE);
    if (!r) r = consumeToken(b, PERCENT_ESCAPED);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // SEGMENT*
  public static boolean fragment(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "fragment")) return false;
    // Zero or more SEGMENT tokens and closed with true, so a HASH with nothing after it yields an
    // empty FRAGMENT.
    Marker m = enter_section_(b, l, _NONE_, FRAGMENT, "<fragment>");
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, SEGMENT)) break;
      if (!empty_element_parsed_guard_(b, "fragment", c)) break;
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  /* ********************************************************** */
  // scheme SCHEME_SEPARATOR authority path_absolute?
  static boolean full_request_address(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "full_request_address")) return false;
    boolean r, p;
    // Opens a section with no element type, so the scheme, authority and path nodes sit directly
    // under REQUEST_TARGET.
    Marker m = enter_section_(b, l, _NONE_);
    r = scheme(b, l + 1);
    // Pinned on the scheme: once HTTP, HTTPS or CLIENT_SCHEME matched, request_target_0 does not
    // try short_request_address or path_absolute, even if what follows is broken.
    p = r; // pin = 1
    // SCHEME_SEPARATOR and the authority are each wrapped in report_error_ so a missing one is
    // recorded, and the path is still tried after either is missing. Example: HTTPS
    // SCHEME_SEPARATOR HOST_VALUE COLON PORT_SEGMENT SEPARATOR SEGMENT matches every part.
    r = r && report_error_(b, consumeToken(b, SCHEME_SEPARATOR));
    r = p && report_error_(b, authority(b, l + 1)) && r;
    r = p && full_request_address_3(b, l + 1) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // path_absolute?
  private static boolean full_request_address_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "full_request_address_3")) return false;
    path_absolute(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // header_field_name (':' header_field_value?)?
  public static boolean header_field(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field")) return false;
    // Fails at once unless FIELD_NAME is next, so header loops stop cheaply at the first
    // non-header token.
    if (!nextTokenIs(b, FIELD_NAME)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, HEADER_FIELD, null);
    r = header_field_name(b, l + 1);
    // Pinned on the name: a FIELD_NAME with no colon still forms a HEADER_FIELD, and a colon with
    // no value after it is accepted too.
    p = r; // pin = 1
    r = r && header_field_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (':' header_field_value?)?
  private static boolean header_field_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_1")) return false;
    header_field_1_0(b, l + 1);
    return true;
  }

  // ':' header_field_value?
  private static boolean header_field_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, COLON);
    r = r && header_field_1_0_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // header_field_value?
  private static boolean header_field_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_1_0_1")) return false;
    header_field_value(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // FIELD_NAME
  public static boolean header_field_name(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_name")) return false;
    // Only FIELD_NAME is accepted; the short section form marks it as HEADER_FIELD_NAME.
    if (!nextTokenIs(b, FIELD_NAME)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, FIELD_NAME);
    exit_section_(b, m, HEADER_FIELD_NAME, r);
    return r;
  }

  /* ********************************************************** */
  // (FIELD_VALUE | any_variable) ((SEMICOLON | EQUALS |FIELD_VALUE | any_variable))*
  public static boolean header_field_value(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_value")) return false;
    // Fails at once unless the value can start, that is FIELD_VALUE or the LBRACES of a variable.
    if (!nextTokenIs(b, "<header field value>", FIELD_VALUE, LBRACES)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, HEADER_FIELD_VALUE, "<header field value>");
    // The first piece must be FIELD_VALUE or a variable, so a value cannot begin with SEMICOLON or
    // EQUALS; after it those two are accepted freely. Example: FIELD_VALUE SEMICOLON FIELD_VALUE
    // EQUALS FIELD_VALUE is one HEADER_FIELD_VALUE.
    r = header_field_value_0(b, l + 1);
    r = r && header_field_value_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // FIELD_VALUE | any_variable
  private static boolean header_field_value_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_value_0")) return false;
    boolean r;
    r = consumeToken(b, FIELD_VALUE);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  // ((SEMICOLON | EQUALS |FIELD_VALUE | any_variable))*
  private static boolean header_field_value_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_value_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!header_field_value_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "header_field_value_1", c)) break;
    }
    return true;
  }

  // SEMICOLON | EQUALS |FIELD_VALUE | any_variable
  private static boolean header_field_value_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "header_field_value_1_0")) return false;
    boolean r;
    // SEMICOLON and EQUALS are tried before FIELD_VALUE and variables; each pass takes exactly one
    // of the four.
    r = consumeToken(b, SEMICOLON);
    if (!r) r = consumeToken(b, EQUALS);
    if (!r) r = consumeToken(b, FIELD_VALUE);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // (HOST_VALUE | any_variable)+
  public static boolean host(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "host")) return false;
    // Fails at once unless HOST_VALUE or LBRACES is next.
    if (!nextTokenIs(b, "<host>", HOST_VALUE, LBRACES)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, HOST, "<host>");
    // The first piece is required, then more are taken while they match: HOST_VALUE, a variable,
    // HOST_VALUE becomes one HOST node.
    r = host_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!host_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "host", c)) break;
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // HOST_VALUE | any_variable
  private static boolean host_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "host_0")) return false;
    boolean r;
    r = consumeToken(b, HOST_VALUE);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // HTTP_IMPORT include_file_path
  public static boolean import_block(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "import_block")) return false;
    // Fails at once unless HTTP_IMPORT is next; the rule is not pinned, so HTTP_IMPORT without an
    // INCLUDE_HTTP_FILE_PATH after it fails and ends the import loop in block_0.
    if (!nextTokenIs(b, HTTP_IMPORT)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, HTTP_IMPORT);
    r = r && include_file_path(b, l + 1);
    exit_section_(b, m, IMPORT_BLOCK, r);
    return r;
  }

  /* ********************************************************** */
  // INCLUDE_HTTP_FILE_PATH
  public static boolean include_file_path(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "include_file_path")) return false;
    // Single-token rule shared by import_block and run_block; on success the token is marked
    // INCLUDE_FILE_PATH.
    if (!nextTokenIs(b, INCLUDE_HTTP_FILE_PATH)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, INCLUDE_HTTP_FILE_PATH);
    exit_section_(b, m, INCLUDE_FILE_PATH, r);
    return r;
  }

  /* ********************************************************** */
  // INPUT_SIGN file_path
  public static boolean input_file(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "input_file")) return false;
    // Fails at once unless INPUT_SIGN is next; pre_request_handler starts with the same token, and
    // which one is tried depends on position: pre_request_handler only before the request line,
    // input_file only inside a request message.
    if (!nextTokenIs(b, INPUT_SIGN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, INPUT_FILE, null);
    r = consumeToken(b, INPUT_SIGN);
    // Pinned on INPUT_SIGN, so the sign is kept as an input file even when no path follows.
    p = r; // pin = 1
    r = r && file_path(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // (request_message_separator MESSAGE_TEXT) | request_message_separator | MESSAGE_TEXT
  public static boolean message_body(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "message_body")) return false;
    // Fails at once unless MESSAGE_SEPARATOR or MESSAGE_TEXT is next.
    if (!nextTokenIs(b, "<message body>", MESSAGE_SEPARATOR, MESSAGE_TEXT)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, MESSAGE_BODY, "<message body>");
    // Longest alternative first: separator followed by text. If the separator is not followed by
    // MESSAGE_TEXT that pass fails and the separator alone is tried, then bare text; in the other
    // order the separator alone would match first and its text would have to form a second
    // message.
    r = message_body_0(b, l + 1);
    if (!r) r = request_message_separator(b, l + 1);
    if (!r) r = consumeToken(b, MESSAGE_TEXT);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // request_message_separator MESSAGE_TEXT
  private static boolean message_body_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "message_body_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = request_message_separator(b, l + 1);
    r = r && consumeToken(b, MESSAGE_TEXT);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // MESSAGE_SEPARATOR
  static boolean message_separator(PsiBuilder b, int l) {
    // Unlike the other rules this one has no recursion guard and no section; it only consumes
    // MESSAGE_SEPARATOR, and request_message_separator wraps it in a node.
    return consumeToken(b, MESSAGE_SEPARATOR);
  }

  /* ********************************************************** */
  // (header_field+ request_messages_group?) | request_messages_group
  public static boolean multipart_field(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_field")) return false;
    boolean r;
    // Headers first; when at least one header_field matches, a message group may follow. With no
    // header the field must be a message group on its own. Either form ends up under one
    // MULTIPART_FIELD.
    Marker m = enter_section_(b, l, _NONE_, MULTIPART_FIELD, "<multipart field>");
    r = multipart_field_0(b, l + 1);
    if (!r) r = request_messages_group(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // header_field+ request_messages_group?
  private static boolean multipart_field_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_field_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = multipart_field_0_0(b, l + 1);
    r = r && multipart_field_0_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // header_field+
  private static boolean multipart_field_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_field_0_0")) return false;
    Marker m = enter_section_(b);
    // The first header_field is mandatory and sets r; further headers are taken by the loop only
    // after it matched.
    boolean r = multipart_field_0_0_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!multipart_field_0_0_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "multipart_field_0_0", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  // header_field
  private static boolean multipart_field_0_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_field_0_0_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Each header gets its own section, so a failed header attempt ends the loop without affecting
    // the ones already matched.
    r = header_field(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // request_messages_group?
  private static boolean multipart_field_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_field_0_1")) return false;
    // Result ignored: headers with no message after them still form a field.
    request_messages_group(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // MESSAGE_BOUNDARY (MESSAGE_BOUNDARY | multipart_field)+
  public static boolean multipart_message(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_message")) return false;
    // Fails at once unless MESSAGE_BOUNDARY is next.
    if (!nextTokenIs(b, MESSAGE_BOUNDARY)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, MULTIPART_MESSAGE, null);
    r = consumeToken(b, MESSAGE_BOUNDARY);
    // Pinned on the first boundary, so a boundary with nothing usable after it still returns true.
    p = r; // pin = 1
    // At least one boundary or field must follow the first boundary, in any mix. Example:
    // MESSAGE_BOUNDARY, two header fields, MESSAGE_SEPARATOR MESSAGE_TEXT, MESSAGE_BOUNDARY gives
    // one MULTIPART_MESSAGE holding one MULTIPART_FIELD, with the closing boundary taken by a loop
    // pass.
    r = r && multipart_message_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (MESSAGE_BOUNDARY | multipart_field)+
  private static boolean multipart_message_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_message_1")) return false;
    Marker m = enter_section_(b);
    boolean r = multipart_message_1_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!multipart_message_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "multipart_message_1", c)) break;
    }
    exit_section_(b, m, null, r);
    return r;
  }

  // MESSAGE_BOUNDARY | multipart_field
  private static boolean multipart_message_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "multipart_message_1_0")) return false;
    boolean r;
    // A boundary is checked before a field, so consecutive boundaries are consumed one per pass
    // without forming a field.
    r = consumeToken(b, MESSAGE_BOUNDARY);
    if (!r) r = multipart_field(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // (FORCE_OUTPUT_FILE_SIGN | OUTPUT_FILE_SIGN) output_file_path
  public static boolean output_file(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "output_file")) return false;
    // Fails at once unless one of the two output signs is next.
    if (!nextTokenIs(b, "<output file>", FORCE_OUTPUT_FILE_SIGN, OUTPUT_FILE_SIGN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, OUTPUT_FILE, "<output file>");
    // Pinned on the sign: the forced and plain signs are tried in that order, and either one alone
    // makes the rule return true even when no path follows.
    r = output_file_0(b, l + 1);
    p = r; // pin = 1
    r = r && output_file_path(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // FORCE_OUTPUT_FILE_SIGN | OUTPUT_FILE_SIGN
  private static boolean output_file_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "output_file_0")) return false;
    boolean r;
    r = consumeToken(b, FORCE_OUTPUT_FILE_SIGN);
    if (!r) r = consumeToken(b, OUTPUT_FILE_SIGN);
    return r;
  }

  /* ********************************************************** */
  // (any_variable | OUTPUT_FILE_PATH_PART)+
  public static boolean output_file_path(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "output_file_path")) return false;
    // Fails at once unless LBRACES or OUTPUT_FILE_PATH_PART is next.
    if (!nextTokenIs(b, "<output file path>", LBRACES, OUTPUT_FILE_PATH_PART)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, OUTPUT_FILE_PATH, "<output file path>");
    // The first piece is required, more are taken while they match: OUTPUT_FILE_PATH_PART, a
    // variable, OUTPUT_FILE_PATH_PART is one OUTPUT_FILE_PATH.
    r = output_file_path_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!output_file_path_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "output_file_path", c)) break;
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // any_variable | OUTPUT_FILE_PATH_PART
  private static boolean output_file_path_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "output_file_path_0")) return false;
    boolean r;
    // A variable is tried before plain path text in each pass.
    r = any_variable(b, l + 1);
    if (!r) r = consumeToken(b, OUTPUT_FILE_PATH_PART);
    return r;
  }

  /* ********************************************************** */
  // SEPARATOR (SEPARATOR | SEGMENT | any_variable)*
  public static boolean path_absolute(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "path_absolute")) return false;
    // Fails at once unless SEPARATOR is next; a path must start with a separator, whether it
    // follows an authority or stands alone as the whole target.
    if (!nextTokenIs(b, SEPARATOR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Not pinned; the leading SEPARATOR plus any mix of SEPARATOR, SEGMENT and variables form the
    // path. Example: SEPARATOR SEGMENT SEPARATOR variable SEPARATOR SEGMENT is one PATH_ABSOLUTE
    // node, marked only on success.
    r = consumeToken(b, SEPARATOR);
    r = r && path_absolute_1(b, l + 1);
    exit_section_(b, m, PATH_ABSOLUTE, r);
    return r;
  }

  // (SEPARATOR | SEGMENT | any_variable)*
  private static boolean path_absolute_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "path_absolute_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!path_absolute_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "path_absolute_1", c)) break;
    }
    return true;
  }

  // SEPARATOR | SEGMENT | any_variable
  private static boolean path_absolute_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "path_absolute_1_0")) return false;
    boolean r;
    r = consumeToken(b, SEPARATOR);
    if (!r) r = consumeToken(b, SEGMENT);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // (PORT_SEGMENT|any_variable)+
  public static boolean port(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "port")) return false;
    // Fails at once unless LBRACES or PORT_SEGMENT is next.
    if (!nextTokenIs(b, "<port>", LBRACES, PORT_SEGMENT)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, PORT, "<port>");
    // One or more pieces: PORT_SEGMENT and variables may be mixed, so a port given partly or
    // wholly by a variable still forms one PORT node.
    r = port_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!port_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "port", c)) break;
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // PORT_SEGMENT|any_variable
  private static boolean port_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "port_0")) return false;
    boolean r;
    r = consumeToken(b, PORT_SEGMENT);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // INPUT_SIGN (pre_request_script | file_path)
  public static boolean pre_request_handler(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "pre_request_handler")) return false;
    // Fails at once unless INPUT_SIGN is next; this rule is only tried as the first, optional part
    // of request.
    if (!nextTokenIs(b, INPUT_SIGN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, PRE_REQUEST_HANDLER, null);
    r = consumeToken(b, INPUT_SIGN);
    // Pinned on INPUT_SIGN, so the sign followed by neither a script nor a path still returns
    // true.
    p = r; // pin = 1
    r = r && pre_request_handler_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // pre_request_script | file_path
  private static boolean pre_request_handler_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "pre_request_handler_1")) return false;
    boolean r;
    // A script is tried first and needs START_SCRIPT_BRACE; anything else is read as a file path.
    r = pre_request_script(b, l + 1);
    if (!r) r = file_path(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // '{' script_body '}'
  public static boolean pre_request_script(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "pre_request_script")) return false;
    // Fails at once unless START_SCRIPT_BRACE is next.
    if (!nextTokenIs(b, START_SCRIPT_BRACE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, PRE_REQUEST_SCRIPT, null);
    r = consumeToken(b, START_SCRIPT_BRACE);
    // Pinned on the opening brace; script_body returns true for any content, and END_SCRIPT_BRACE
    // is still tried afterwards, so a script with no closing brace still returns true through p.
    p = r; // pin = 1
    r = r && report_error_(b, script_body(b, l + 1));
    r = p && consumeToken(b, END_SCRIPT_BRACE) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // query_parameter (AND query_parameter)*
  public static boolean query(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query")) return false;
    // Fails at once unless LBRACES or QUERY_NAME is next, the only ways a parameter key can begin.
    if (!nextTokenIs(b, "<query>", LBRACES, QUERY_NAME)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, QUERY, "<query>");
    // Not pinned: the first parameter is required, and when it is missing the query fails, which
    // makes the QUESTION pass in request_target_1_0 fail as well.
    r = query_parameter(b, l + 1);
    r = r && query_1(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // (AND query_parameter)*
  private static boolean query_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!query_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "query_1", c)) break;
    }
    return true;
  }

  // AND query_parameter
  private static boolean query_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // AND and the parameter after it are one unit, so a trailing AND with no key fails the pass
    // and ends the loop.
    r = consumeToken(b, AND);
    r = r && query_parameter(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // query_parameter_key (EQUALS query_parameter_value)?
  public static boolean query_parameter(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_parameter")) return false;
    // Fails at once unless LBRACES or QUERY_NAME is next.
    if (!nextTokenIs(b, "<query parameter>", LBRACES, QUERY_NAME)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, QUERY_PARAMETER, "<query parameter>");
    r = query_parameter_key(b, l + 1);
    // Pinned on the key. Example: key a EQUALS QUERY_VALUE, AND, key b, AND, key c EQUALS gives
    // three parameters: a with a value, b with no value part, c with an empty value.
    p = r; // pin = 1
    r = r && query_parameter_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // (EQUALS query_parameter_value)?
  private static boolean query_parameter_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_parameter_1")) return false;
    query_parameter_1_0(b, l + 1);
    return true;
  }

  // EQUALS query_parameter_value
  private static boolean query_parameter_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_parameter_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, EQUALS);
    r = r && query_parameter_value(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // (QUERY_NAME | any_variable)+
  public static boolean query_parameter_key(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_parameter_key")) return false;
    if (!nextTokenIs(b, "<query parameter key>", LBRACES, QUERY_NAME)) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, QUERY_PARAMETER_KEY, "<query parameter key>");
    // One or more pieces, first required; unlike form keys, PERCENT_ESCAPED is not among the
    // accepted pieces here.
    r = query_parameter_key_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!query_parameter_key_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "query_parameter_key", c)) break;
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // QUERY_NAME | any_variable
  private static boolean query_parameter_key_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_parameter_key_0")) return false;
    boolean r;
    r = consumeToken(b, QUERY_NAME);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // (QUERY_VALUE | any_variable)*
  public static boolean query_parameter_value(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_parameter_value")) return false;
    // Zero or more pieces and closed with true, so EQUALS with nothing after it still yields a
    // value node.
    Marker m = enter_section_(b, l, _NONE_, QUERY_PARAMETER_VALUE, "<query parameter value>");
    while (true) {
      int c = current_position_(b);
      if (!query_parameter_value_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "query_parameter_value", c)) break;
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // QUERY_VALUE | any_variable
  private static boolean query_parameter_value_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "query_parameter_value_0")) return false;
    boolean r;
    r = consumeToken(b, QUERY_VALUE);
    if (!r) r = any_variable(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // pre_request_handler?
  //   request_line
  //   header_field*
  //   request_body?
  //   response_redirect?
  //   difference_file*
  public static boolean request(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request")) return false;
    boolean r;
    // Not pinned: the six parts are chained with &&, and all but request_line return true after
    // their guard whatever they matched, so the result hangs on request_line. requestRecover is
    // handed to exit_section_ as the recovery predicate, so it stops at the next
    // REQUEST_SEPARATOR.
    Marker m = enter_section_(b, l, _NONE_, REQUEST, "<request>");
    // Example: INPUT_SIGN with a script, Method and request target, FIELD_NAME COLON FIELD_VALUE,
    // MESSAGE_SEPARATOR MESSAGE_TEXT, then OUTPUT_SIGN with a script fills the handler, line, one
    // header, the body and the redirect, in that order.
    r = request_0(b, l + 1);
    r = r && request_line(b, l + 1);
    r = r && request_2(b, l + 1);
    r = r && request_3(b, l + 1);
    r = r && request_4(b, l + 1);
    r = r && request_5(b, l + 1);
    exit_section_(b, l, m, r, false, HttpRequestFileParser::requestRecover);
    return r;
  }

  // pre_request_handler?
  private static boolean request_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_0")) return false;
    // Result ignored: a request need not start with a pre-request handler.
    pre_request_handler(b, l + 1);
    return true;
  }

  // header_field*
  private static boolean request_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_2")) return false;
    while (true) {
      int c = current_position_(b);
      if (!request_2_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "request_2", c)) break;
    }
    return true;
  }

  // header_field
  private static boolean request_2_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_2_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Each header gets its own section, so a failed attempt at the first non-header token closes
    // cleanly and the loop ends.
    r = header_field(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // request_body?
  private static boolean request_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_3")) return false;
    // Result ignored: headers may be the last thing before the redirect or difference files.
    request_body(b, l + 1);
    return true;
  }

  // response_redirect?
  private static boolean request_4(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_4")) return false;
    // Result ignored: the redirect part is optional.
    response_redirect(b, l + 1);
    return true;
  }

  // difference_file*
  private static boolean request_5(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_5")) return false;
    while (true) {
      int c = current_position_(b);
      if (!request_5_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "request_5", c)) break;
    }
    return true;
  }

  // difference_file
  private static boolean request_5_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_5_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Difference files come last and may repeat; each one is pinned on DIFFERENCE_SIGN.
    r = difference_file(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // !(REQUEST_SEPARATOR)
  static boolean requestRecover(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requestRecover")) return false;
    // The single-token test runs inside a _NOT_ section and is inverted, so requestRecover returns
    // true for any next token except REQUEST_SEPARATOR; request and run_block both use it as their
    // recovery predicate.
    Marker m = enter_section_(b, l, _NOT_);
    boolean r = consumeToken(b, REQUEST_SEPARATOR);
    r = !r;
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // !(REQUEST_SEPARATOR | PROTOCOL | header_field | request_message | form_urlencoded_body | response_handler | difference_file | output_file | MESSAGE_SEPARATOR | INPUT_SIGN | run_block)
  static boolean requestTargetRecover(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requestTargetRecover")) return false;
    // Inverted like requestRecover: returns true only when none of the listed constructs starts at
    // the current position; request_target hands it to exit_section_ as its recovery predicate.
    Marker m = enter_section_(b, l, _NOT_);
    boolean r = requestTargetRecover_0(b, l + 1);
    r = !r;
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // REQUEST_SEPARATOR | PROTOCOL | header_field | request_message | form_urlencoded_body | response_handler | difference_file | output_file | MESSAGE_SEPARATOR | INPUT_SIGN | run_block
  private static boolean requestTargetRecover_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requestTargetRecover_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The stop list names what may follow a target inside a request: REQUEST_SEPARATOR, PROTOCOL,
    // a header, a request message, a form body, a response handler, a difference or output file,
    // MESSAGE_SEPARATOR, INPUT_SIGN or a run block.
    r = consumeToken(b, REQUEST_SEPARATOR);
    if (!r) r = consumeToken(b, PROTOCOL);
    if (!r) r = header_field(b, l + 1);
    if (!r) r = request_message(b, l + 1);
    if (!r) r = form_urlencoded_body(b, l + 1);
    if (!r) r = response_handler(b, l + 1);
    if (!r) r = difference_file(b, l + 1);
    if (!r) r = output_file(b, l + 1);
    if (!r) r = consumeToken(b, MESSAGE_SEPARATOR);
    if (!r) r = consumeToken(b, INPUT_SIGN);
    if (!r) r = run_block(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // REQUEST_SEPARATOR* file_variable* request
  public static boolean request_block(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_block")) return false;
    boolean r;
    // Separators and file variables placed just before a request are gathered into the same
    // REQUEST_BLOCK as that request; not pinned, so the whole block fails when no request follows
    // them.
    Marker m = enter_section_(b, l, _NONE_, REQUEST_BLOCK, "<request block>");
    r = request_block_0(b, l + 1);
    r = r && request_block_1(b, l + 1);
    r = r && request(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // REQUEST_SEPARATOR*
  private static boolean request_block_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_block_0")) return false;
    while (true) {
      int c = current_position_(b);
      // Any number of separators first; the loop never fails, so a block with no separator before
      // it is fine.
      if (!consumeToken(b, REQUEST_SEPARATOR)) break;
      if (!empty_element_parsed_guard_(b, "request_block_0", c)) break;
    }
    return true;
  }

  // file_variable*
  private static boolean request_block_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_block_1")) return false;
    while (true) {
      int c = current_position_(b);
      // file_variable is pinned on FILE_VARIABLE_BEGIN, so each such token starts a new variable
      // here, complete or not.
      if (!file_variable(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "request_block_1", c)) break;
    }
    return true;
  }

  /* ********************************************************** */
  // multipart_message | request_messages_group | form_urlencoded_body
  public static boolean request_body(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_body")) return false;
    boolean r;
    // Opened as a _COLLAPSE_ section with REQUEST_BODY. Multipart is tried first and needs
    // MESSAGE_BOUNDARY, then a group of request messages, then a form body; the first that matches
    // is the body.
    Marker m = enter_section_(b, l, _COLLAPSE_, REQUEST_BODY, "<request body>");
    r = multipart_message(b, l + 1);
    if (!r) r = request_messages_group(b, l + 1);
    if (!r) r = form_urlencoded_body(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // (request_line_with_method | request_target) PROTOCOL?
  static boolean request_line(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_line")) return false;
    boolean r;
    // The line is a method-and-target or a bare target, then an optional PROTOCOL.
    Marker m = enter_section_(b);
    r = request_line_0(b, l + 1);
    r = r && request_line_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // request_line_with_method | request_target
  private static boolean request_line_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_line_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The method form is tried first; because request_line_with_method is pinned on Method, a
    // matched method keeps request_target from being tried on its own even when no target follows.
    // Only when no method matches is the input read as a bare target.
    r = request_line_with_method(b, l + 1);
    if (!r) r = request_target(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // PROTOCOL?
  private static boolean request_line_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_line_1")) return false;
    // Result ignored: the protocol is optional.
    consumeToken(b, PROTOCOL);
    return true;
  }

  /* ********************************************************** */
  // Method request_target
  static boolean request_line_with_method(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_line_with_method")) return false;
    boolean r, p;
    // Opens a section with no element type, so METHOD and REQUEST_TARGET sit directly under
    // REQUEST; pinned on Method.
    Marker m = enter_section_(b, l, _NONE_);
    r = Method(b, l + 1);
    p = r; // pin = 1
    r = r && request_target(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // input_file | message_body
  public static boolean request_message(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_message")) return false;
    boolean r;
    // Opened as a _COLLAPSE_ section with REQUEST_MESSAGE. An input file is tried before a message
    // body; both start with different tokens, INPUT_SIGN versus MESSAGE_SEPARATOR or MESSAGE_TEXT.
    Marker m = enter_section_(b, l, _COLLAPSE_, REQUEST_MESSAGE, "<request message>");
    r = input_file(b, l + 1);
    if (!r) r = message_body(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // MESSAGE_SEPARATOR wait_server_option?
  public static boolean request_message_separator(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_message_separator")) return false;
    // Fails at once unless MESSAGE_SEPARATOR is next.
    if (!nextTokenIs(b, MESSAGE_SEPARATOR)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, REQUEST_MESSAGE_SEPARATOR, null);
    r = message_separator(b, l + 1);
    // Pinned on the separator; the wait option after it is optional, so the separator alone forms
    // a REQUEST_MESSAGE_SEPARATOR.
    p = r; // pin = 1
    r = r && request_message_separator_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // wait_server_option?
  private static boolean request_message_separator_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_message_separator_1")) return false;
    wait_server_option(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // request_message+
  public static boolean request_messages_group(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_messages_group")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, REQUEST_MESSAGES_GROUP, "<request messages group>");
    // One or more messages, the first required. Example: MESSAGE_SEPARATOR MESSAGE_TEXT then
    // INPUT_SIGN with a file path gives a group of two request messages, a body and an input file.
    r = request_messages_group_0(b, l + 1);
    while (r) {
      int c = current_position_(b);
      if (!request_messages_group_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "request_messages_group", c)) break;
    }
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // request_message
  private static boolean request_messages_group_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_messages_group_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Each message gets its own section, so the loop ends cleanly at the first token that starts
    // neither form.
    r = request_message(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // HTTP_REQUEST_NAME
  public static boolean request_name(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_name")) return false;
    // Fails at once unless HTTP_REQUEST_NAME is next; the token is marked REQUEST_NAME, and
    // run_block is its only caller here.
    if (!nextTokenIs(b, HTTP_REQUEST_NAME)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, HTTP_REQUEST_NAME);
    exit_section_(b, m, REQUEST_NAME, r);
    return r;
  }

  /* ********************************************************** */
  // (full_request_address | short_request_address | path_absolute)
  //   ('?' query)?
  //   ('#' fragment)?
  public static boolean request_target(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_target")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, REQUEST_TARGET, "<request target>");
    r = request_target_0(b, l + 1);
    // Pinned on the address: once one of the three forms matched, the query and fragment are each
    // tried and the rule returns true, with requestTargetRecover handed to exit_section_ as the
    // recovery predicate.
    p = r; // pin = 1
    // Example: HTTP SCHEME_SEPARATOR HOST_VALUE SEPARATOR SEGMENT QUESTION QUERY_NAME EQUALS
    // QUERY_VALUE HASH SEGMENT fills the full address, one query parameter and the fragment.
    r = r && report_error_(b, request_target_1(b, l + 1));
    r = p && request_target_2(b, l + 1) && r;
    exit_section_(b, l, m, r, p, HttpRequestFileParser::requestTargetRecover);
    return r || p;
  }

  // full_request_address | short_request_address | path_absolute
  private static boolean request_target_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_target_0")) return false;
    boolean r;
    // Only the full form starts with a scheme, the short form needs HOST_VALUE or LBRACES, and
    // path_absolute needs SEPARATOR; the full form goes first because it is pinned on its scheme.
    r = full_request_address(b, l + 1);
    if (!r) r = short_request_address(b, l + 1);
    if (!r) r = path_absolute(b, l + 1);
    return r;
  }

  // ('?' query)?
  private static boolean request_target_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_target_1")) return false;
    request_target_1_0(b, l + 1);
    return true;
  }

  // '?' query
  private static boolean request_target_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_target_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // QUESTION and a query are required together; QUESTION with no parameter after it fails this
    // pass, and the optional wrapper still returns true.
    r = consumeToken(b, QUESTION);
    r = r && query(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // ('#' fragment)?
  private static boolean request_target_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_target_2")) return false;
    request_target_2_0(b, l + 1);
    return true;
  }

  // '#' fragment
  private static boolean request_target_2_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "request_target_2_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // fragment returns true with zero segments, so a HASH alone is enough for this pass.
    r = consumeToken(b, HASH);
    r = r && fragment(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // '>' (response_script | file_path)
  public static boolean response_handler(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_handler")) return false;
    // Fails at once unless OUTPUT_SIGN is next.
    if (!nextTokenIs(b, OUTPUT_SIGN)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, RESPONSE_HANDLER, null);
    r = consumeToken(b, OUTPUT_SIGN);
    // Pinned on OUTPUT_SIGN; a script in braces is tried before a file path, and the sign followed
    // by neither still returns true.
    p = r; // pin = 1
    r = r && response_handler_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // response_script | file_path
  private static boolean response_handler_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_handler_1")) return false;
    boolean r;
    r = response_script(b, l + 1);
    if (!r) r = file_path(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // response_handler output_file?
  //              | (output_file response_handler?)
  static boolean response_redirect(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_redirect")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Either order of handler and output file is accepted, each with the other optional. The first
    // alternative needs a handler at the start, so input that begins with an output file falls
    // through to the second.
    r = response_redirect_0(b, l + 1);
    if (!r) r = response_redirect_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // response_handler output_file?
  private static boolean response_redirect_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_redirect_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // A handler, then an output file if one follows; the optional part's result is dropped.
    r = response_handler(b, l + 1);
    r = r && response_redirect_0_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // output_file?
  private static boolean response_redirect_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_redirect_0_1")) return false;
    output_file(b, l + 1);
    return true;
  }

  // output_file response_handler?
  private static boolean response_redirect_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_redirect_1")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // An output file, then a handler if one follows; the optional part's result is dropped.
    r = output_file(b, l + 1);
    r = r && response_redirect_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // response_handler?
  private static boolean response_redirect_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_redirect_1_1")) return false;
    response_handler(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // '{' script_body '}'
  public static boolean response_script(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "response_script")) return false;
    // Fails at once unless START_SCRIPT_BRACE is next.
    if (!nextTokenIs(b, START_SCRIPT_BRACE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, RESPONSE_SCRIPT, null);
    r = consumeToken(b, START_SCRIPT_BRACE);
    // Same shape as pre_request_script but builds RESPONSE_SCRIPT: pinned on the opening brace,
    // body taken whatever it holds, and END_SCRIPT_BRACE still tried afterwards.
    p = r; // pin = 1
    r = r && report_error_(b, script_body(b, l + 1));
    r = p && consumeToken(b, END_SCRIPT_BRACE) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /* ********************************************************** */
  // REQUEST_SEPARATOR* HTTP_RUN (include_file_path | request_name) run_block_override?
  public static boolean run_block(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block")) return false;
    boolean r;
    // Not pinned: separators, HTTP_RUN and a target must all match, and the override is optional;
    // requestRecover is handed to exit_section_ as the recovery predicate. Separators with no
    // HTTP_RUN after them make the rule fail.
    Marker m = enter_section_(b, l, _NONE_, RUN_BLOCK, "<run block>");
    r = run_block_0(b, l + 1);
    r = r && consumeToken(b, HTTP_RUN);
    r = r && run_block_2(b, l + 1);
    r = r && run_block_3(b, l + 1);
    exit_section_(b, l, m, r, false, HttpRequestFileParser::requestRecover);
    return r;
  }

  // REQUEST_SEPARATOR*
  private static boolean run_block_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_0")) return false;
    while (true) {
      int c = current_position_(b);
      if (!consumeToken(b, REQUEST_SEPARATOR)) break;
      if (!empty_element_parsed_guard_(b, "run_block_0", c)) break;
    }
    return true;
  }

  // include_file_path | request_name
  private static boolean run_block_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_2")) return false;
    boolean r;
    // An include path is tried before a request name; one of the two is required after HTTP_RUN.
    r = include_file_path(b, l + 1);
    if (!r) r = request_name(b, l + 1);
    return r;
  }

  // run_block_override?
  private static boolean run_block_3(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_3")) return false;
    // Result ignored: a run block need not override anything.
    run_block_override(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // '(' (file_variable (',' file_variable)*)? ','? ')'
  public static boolean run_block_override(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_override")) return false;
    // Fails at once unless LPAR is next.
    if (!nextTokenIs(b, LPAR)) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Not pinned: LPAR, the optional list, an optional trailing comma and RPAR must all match, or
    // the override fails as a whole and run_block still succeeds through its optional wrapper.
    // Example: LPAR file_variable COMMA file_variable COMMA RPAR matches two variables and the
    // trailing comma.
    r = consumeToken(b, LPAR);
    r = r && run_block_override_1(b, l + 1);
    r = r && run_block_override_2(b, l + 1);
    r = r && consumeToken(b, RPAR);
    exit_section_(b, m, RUN_BLOCK_OVERRIDE, r);
    return r;
  }

  // (file_variable (',' file_variable)*)?
  private static boolean run_block_override_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_override_1")) return false;
    run_block_override_1_0(b, l + 1);
    return true;
  }

  // file_variable (',' file_variable)*
  private static boolean run_block_override_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_override_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // At least one variable is needed for this sequence; when none is present the whole optional
    // list is skipped.
    r = file_variable(b, l + 1);
    r = r && run_block_override_1_0_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // (',' file_variable)*
  private static boolean run_block_override_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_override_1_0_1")) return false;
    while (true) {
      int c = current_position_(b);
      if (!run_block_override_1_0_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "run_block_override_1_0_1", c)) break;
    }
    return true;
  }

  // ',' file_variable
  private static boolean run_block_override_1_0_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_override_1_0_1_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // The comma and the variable after it are one unit, so a comma followed by RPAR fails the pass
    // and is left for run_block_override_2.
    r = consumeToken(b, COMMA);
    r = r && file_variable(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // ','?
  private static boolean run_block_override_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "run_block_override_2")) return false;
    // Result ignored: one trailing comma before RPAR is allowed but not required.
    consumeToken(b, COMMA);
    return true;
  }

  /* ********************************************************** */
  // (HTTP | HTTPS | CLIENT_SCHEME)
  public static boolean scheme(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "scheme")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_, SCHEME, "<scheme>");
    // Tried in the order HTTP, HTTPS, CLIENT_SCHEME; the first that matches becomes the SCHEME
    // node, which pins full_request_address.
    r = consumeToken(b, HTTP);
    if (!r) r = consumeToken(b, HTTPS);
    if (!r) r = consumeToken(b, CLIENT_SCHEME);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // <<consumeEmbeddedToken>>*
  public static boolean script_body(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "script_body")) return false;
    // Takes tokens through consumeEmbeddedToken from the util class until it returns false or
    // stops advancing; closed with true, so an empty script between braces is accepted.
    Marker m = enter_section_(b, l, _NONE_, SCRIPT_BODY, "<script body>");
    while (true) {
      int c = current_position_(b);
      if (!script_body_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "script_body", c)) break;
    }
    exit_section_(b, l, m, true, false, null);
    return true;
  }

  // <<consumeEmbeddedToken>>
  private static boolean script_body_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "script_body_0")) return false;
    boolean r;
    Marker m = enter_section_(b);
    // Each embedded token gets its own section, so a failed attempt ends the loop cleanly.
    r = consumeEmbeddedToken(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  /* ********************************************************** */
  // authority path_absolute?
  static boolean short_request_address(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "short_request_address")) return false;
    // Fails at once unless HOST_VALUE or LBRACES is next, the same check as authority.
    if (!nextTokenIs(b, "", HOST_VALUE, LBRACES)) return false;
    boolean r, p;
    // Opens a section with no element type, pinned on the authority. Example: HOST_VALUE COLON
    // PORT_SEGMENT SEPARATOR SEGMENT gives the host, port and path with no scheme in front.
    Marker m = enter_section_(b, l, _NONE_);
    r = authority(b, l + 1);
    p = r; // pin = 1
    r = r && short_request_address_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // path_absolute?
  private static boolean short_request_address_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "short_request_address_1")) return false;
    // Result ignored: a host with no path after it is a complete short address.
    path_absolute(b, l + 1);
    return true;
  }

  /* ********************************************************** */
  // '{{' VARIABLE_EXPRESSION? '}}'
  public static boolean variable(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variable")) return false;
    // Fails at once unless LBRACES is next.
    if (!nextTokenIs(b, LBRACES)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, VARIABLE, null);
    r = consumeToken(b, LBRACES);
    // Pinned on LBRACES: any_variable relies on dynamic_variable being tried first, since this
    // rule returns true for any input starting with LBRACES. The closing RBRACES is still tried
    // when the expression is missing, so LBRACES RBRACES with nothing inside matches fully.
    p = r; // pin = 1
    r = r && report_error_(b, variable_1(b, l + 1));
    r = p && consumeToken(b, RBRACES) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // VARIABLE_EXPRESSION?
  private static boolean variable_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "variable_1")) return false;
    // Result ignored: the expression between the braces is optional.
    consumeToken(b, VARIABLE_EXPRESSION);
    return true;
  }

  /* ********************************************************** */
  // WAIT_SERVER_SEPARATOR_OPTION
  public static boolean wait_server_option(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "wait_server_option")) return false;
    // Fails at once unless WAIT_SERVER_SEPARATOR_OPTION is next; only reached right after a
    // MESSAGE_SEPARATOR in request_message_separator.
    if (!nextTokenIs(b, WAIT_SERVER_SEPARATOR_OPTION)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, WAIT_SERVER_SEPARATOR_OPTION);
    exit_section_(b, m, WAIT_SERVER_OPTION, r);
    return r;
  }

}
