/*
 * Splits HTTP request file text into tokens one line at a time. lex calls lexLine until endOffset,
 * and each line handler returns where the next line starts, usually through finishLine, which
 * covers the rest of the line. The mode fields carry state from line to line: the URL part for
 * indented continuation lines, and the multipart boundary and form flags read from Content-Type
 * headers, which decide how body lines are read. Body text is not tokenized line by line; its
 * range is held in myBodyStart and myBodyEnd and emitted as one MESSAGE_TEXT token by flushBody.
 */
package com.intellij.httpClient.http.request.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*;
import static com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets.DOC_COMMENT;
import static com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets.LINE_COMMENT;
import static com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets.SCRIPT_TEXT;

/**
 * Lexer of HTTP request files. It reads the file line by line, following where a line stands in
 * a request: between requests (separators, comments, file variables, imports, run directives,
 * pre-request handlers, request lines), among the headers, in the body (message text, input files,
 * WebSocket message separators, multipart parts, form parameters) or in the response part
 * (handlers, output and difference files). Text the grammar does not allow at its place becomes
 * a BAD_CHARACTER token.
 */
public class HttpRequestLexer extends TokenListLexer {
  /**
   * TOP is between requests, HEADERS follows a request line, BODY follows a blank header line or a
   * line that is neither a header nor a response line, and RESPONSE follows a response line.
   */
  private enum Mode {TOP, HEADERS, BODY, RESPONSE}

  /**
   * The declaration order matters: lexUrl uses compareTo(PATH), so '?' opens the query only in
   * START, HOST, PORT or PATH.
   */
  private enum UrlPart {START, HOST, PORT, PATH, QUERY_NAME, QUERY_VALUE, FRAGMENT}

  private Mode myMode;
  private UrlPart myUrlPart;
  /**
   * Set by a request line and cleared by the first header-mode line that does not continue the
   * URL, so indented lines can add to the target.
   */
  private boolean myUrlContinues;
  /**
   * Taken from a multipart Content-Type header; null means boundary lines are not looked for.
   */
  private String myBoundary;
  private boolean myFormBody;
  /**
   * True after an opening boundary line, until a blank line or a line that is not a header.
   */
  private boolean myInPartHeaders;
  /**
   * Whether lexForm is past the '=' of the current pair; it is kept across lines and reset only by
   * '&' or a new request.
   */
  private boolean myFormValue;
  /**
   * Start of pending body text, or -1 when there is none.
   */
  private int myBodyStart;
  /**
   * Content end of the last non-blank body line, so trailing blank lines after it become
   * whitespace, not message text.
   */
  private int myBodyEnd;

  /**
   * Each call starts over in TOP mode with fresh request state, whatever startOffset is.
   */
  @Override
  protected void lex(int startOffset, int endOffset) {
    myMode = Mode.TOP;
    resetRequest();
    int pos = startOffset;
    while (pos < endOffset) {
      // lexLine never returns its own start, so the loop always advances.
      pos = lexLine(pos);
    }
    // Body text still pending at the end of the input is emitted here.
    flushBody(endOffset);
  }

  private void resetRequest() {
    myUrlContinues = false;
    myBoundary = null;
    myFormBody = false;
    myInPartHeaders = false;
    myFormValue = false;
    myBodyStart = -1;
  }

  private char at(int pos) {
    return myBuffer.charAt(pos);
  }

  private boolean startsWith(int pos, int limit, String prefix) {
    // This bound keeps a match from reaching past limit, which callers set to the end of the line
    // content.
    if (pos + prefix.length() > limit) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (at(pos + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  /**
   * Returns the index of the '\n', or myEnd on the last line; the newline itself is not part of
   * the line.
   */
  private int lineEnd(int pos) {
    while (pos < myEnd && at(pos) != '\n') pos++;
    return pos;
  }

  /**
   * Trims trailing blanks, '\r' included; for "ab  \r" from 0 to 5 it returns 2.
   */
  private int contentEnd(int from, int lineEnd) {
    while (lineEnd > from && Character.isWhitespace(at(lineEnd - 1))) lineEnd--;
    return lineEnd;
  }

  private int indexOf(String s, int from, int limit) {
    for (int i = from; i + s.length() <= limit; i++) {
      if (startsWith(i, limit, s)) return i;
    }
    return -1;
  }

  /** Adds a whitespace token for the blanks at [pos] and returns the position after them. */
  private int spaces(int pos, int limit) {
    int start = pos;
    while (pos < limit && Character.isWhitespace(at(pos))) pos++;
    // Nothing is added when there are no blanks, so no empty token is created.
    if (pos > start) add(TokenType.WHITE_SPACE, start);
    return pos;
  }

  /** Closes the line after the last token at [pos]: blanks are whitespace, other text is a bad character. */
  private int finishLine(int pos) {
    // The text from pos to the trimmed content end is a bad character token, and the blanks and
    // the newline after it are whitespace.
    int lineEnd = lineEnd(pos);
    int content = contentEnd(pos, lineEnd);
    pos = spaces(pos, content);
    if (pos < content) {
      add(TokenType.BAD_CHARACTER, pos);
      pos = content;
    }
    // The newline goes into the final whitespace token; the min covers a last line with no '\n'.
    int next = Math.min(lineEnd + 1, myEnd);
    if (pos < next) add(TokenType.WHITE_SPACE, pos);
    return next;
  }

  private void flushBody(int upTo) {
    if (myBodyStart >= 0) {
      add(MESSAGE_TEXT, myBodyStart);
      // Blanks and blank lines between the last body content and upTo are given their own
      // whitespace token.
      if (myBodyEnd < upTo) add(TokenType.WHITE_SPACE, myBodyEnd);
      myBodyStart = -1;
    }
  }

  private int lexLine(int lineStart) {
    int lineEnd = lineEnd(lineStart);
    int first = lineStart;
    while (first < lineEnd && Character.isWhitespace(at(first))) first++;
    int content = contentEnd(first, lineEnd);
    boolean blank = first >= content;

    // This is checked before the mode, so "###" closes a body, a header block or a response part
    // alike.
    if (!blank && startsWith(first, content, "###")) {
      flushBody(lineStart);
      spaces(lineStart, first);
      add(REQUEST_SEPARATOR, first);
      myMode = Mode.TOP;
      resetRequest();
      return finishLine(content);
    }
    // Body lines are handled before the blank and comment checks, so a blank or '#' line inside a
    // body stays body text.
    if (myMode == Mode.BODY) {
      return lexBodyLine(lineStart, first, content, blank);
    }
    if (blank) {
      // A blank line ends the headers; in TOP or RESPONSE mode it is only whitespace.
      if (myMode == Mode.HEADERS) myMode = Mode.BODY;
      return finishLine(lineStart);
    }
    if (at(first) == '#' || startsWith(first, content, "//")) {
      return lexComments(lineStart);
    }
    if (myMode == Mode.RESPONSE) {
      spaces(lineStart, first);
      return finishLine(lexResponseLine(first, content));
    }
    if (myMode == Mode.HEADERS) {
      if (myUrlContinues && first > lineStart && ("/?&".indexOf(at(first)) >= 0 || queryContinues(lineStart))) {
        spaces(lineStart, first);
        return finishLine(lexUrlRest(first, content));
      }
      myUrlContinues = false;
      if (isResponseLine(first, content)) {
        myMode = Mode.RESPONSE;
        spaces(lineStart, first);
        return finishLine(lexResponseLine(first, content));
      }
      if (isHeaderLine(first, content)) {
        spaces(lineStart, first);
        return finishLine(lexHeader(first, content));
      }
      // A line that is neither a header nor a response line starts the body even without a blank
      // line before it.
      myMode = Mode.BODY;
      return lexBodyLine(lineStart, first, content, false);
    }
    // between requests
    spaces(lineStart, first);
    if (at(first) == '@') {
      return finishLine(lexFileVariable(first, content, content));
    }
    // The space after "import" is required, and the whole rest of the line is one path token.
    if (startsWith(first, content, "import ")) {
      add(HTTP_IMPORT, first);
      int p = spaces(first + "import".length(), content);
      if (p < content) {
        add(INCLUDE_HTTP_FILE_PATH, p);
        p = content;
      }
      return finishLine(p);
    }
    if (startsWith(first, content, "run ")) {
      return finishLine(lexRun(first, content));
    }
    // '<' before a request is a pre-request handler; "<>" is excluded here.
    if (at(first) == '<' && !startsWith(first, content, "<>")) {
      add(INPUT_SIGN, first);
      return finishLine(lexHandler(spaces(first + 1, content), content));
    }
    // Any other text between requests is read as a request line, and the lines after it are
    // headers.
    myMode = Mode.HEADERS;
    return finishLine(lexRequestLine(first, content));
  }

  /** A run of comment lines: one doc comment when a line holds an '@' tag, else one comment per line. */
  private int lexComments(int lineStart) {
    // Each entry holds the line start, the first non-blank offset and the trimmed content end of
    // one comment line.
    List<int[]> lines = new ArrayList<>();
    boolean tagged = false;
    int pos = lineStart;
    while (pos < myEnd) {
      int lineEnd = lineEnd(pos);
      int first = pos;
      while (first < lineEnd && Character.isWhitespace(at(first))) first++;
      int content = contentEnd(first, lineEnd);
      // "###" does not count as a comment, so a separator ends the run of comment lines.
      boolean comment = first < content && (at(first) == '#' && !startsWith(first, content, "###") || startsWith(first, content, "//"));
      if (!comment) break;
      // Skips the marker, one character for '#' and two for "//", and then the blanks, to see
      // whether the text starts with '@'.
      int text = first + (at(first) == '#' ? 1 : 2);
      while (text < content && Character.isWhitespace(at(text))) text++;
      tagged |= text < content && at(text) == '@';
      lines.add(new int[]{pos, first, content});
      pos = Math.min(lineEnd + 1, myEnd);
    }
    // A single DOC_COMMENT token runs from the first line's marker to the last line's content, so
    // the newlines between them belong to it.
    if (tagged) {
      int[] firstLine = lines.get(0);
      spaces(firstLine[0], firstLine[1]);
      add(DOC_COMMENT, firstLine[1]);
      return finishLine(lines.get(lines.size() - 1)[2]);
    }
    for (int[] line : lines) {
      spaces(line[0], line[1]);
      add(LINE_COMMENT, line[1]);
      finishLine(line[2]);
    }
    // pos is now the start of the first line that is not a comment.
    return pos;
  }

  /** The URL's previous line ended in '?' or '&', so an indented line goes on with its query parameters. */
  private boolean queryContinues(int lineStart) {
    // Looks back from the '\n' ending the previous line, skipping it and any trailing blanks, to
    // that line's last visible character.
    int last = lineStart - 1;
    while (last > 0 && Character.isWhitespace(at(last))) last--;
    return last >= 0 && "?&".indexOf(at(last)) >= 0 && (myUrlPart == UrlPart.QUERY_NAME || myUrlPart == UrlPart.QUERY_VALUE);
  }

  private int lexRequestLine(int first, int content) {
    int p = first;
    int wordEnd = first;
    while (wordEnd < content && !Character.isWhitespace(at(wordEnd))) wordEnd++;
    boolean upperCase = true;
    for (int i = first; i < wordEnd; i++) {
      upperCase &= at(i) >= 'A' && at(i) <= 'Z';
    }
    if (upperCase && wordEnd < content) {
      add(REQUEST_METHOD, first);
      p = spaces(wordEnd, content);
    }
    // Every request line starts the URL over and allows continuation lines.
    myUrlPart = UrlPart.START;
    myUrlContinues = true;
    return lexUrlRest(p, content);
  }

  /** A piece of the request target, then the protocol version if it follows. */
  private int lexUrlRest(int p, int content) {
    p = lexUrl(p, content);
    int q = spaces(p, content);
    // A protocol such as "HTTP/1.1" runs to the next blank; any text after it becomes a bad
    // character token in finishLine.
    if (startsWith(q, content, "HTTP/")) {
      add(PROTOCOL, q);
      while (q < content && !Character.isWhitespace(at(q))) q++;
    }
    return q;
  }

  private int lexUrl(int p, int limit) {
    if (myUrlPart == UrlPart.START) {
      int schemeEnd = p;
      while (schemeEnd < limit && (Character.isLetterOrDigit(at(schemeEnd)) || "+.-".indexOf(at(schemeEnd)) >= 0)) schemeEnd++;
      if (schemeEnd > p && Character.isLetter(at(p)) && startsWith(schemeEnd, limit, "://")) {
        String scheme = myBuffer.subSequence(p, schemeEnd).toString().toLowerCase(Locale.ROOT);
        add(scheme.equals("http") ? HTTP : scheme.equals("https") ? HTTPS : CLIENT_SCHEME, p);
        add(SCHEME_SEPARATOR, schemeEnd);
        p = schemeEnd + 3;
      }
      // Without a scheme, "/api" starts in PATH and "localhost:8080" starts in HOST.
      myUrlPart = p < limit && at(p) == '/' ? UrlPart.PATH : UrlPart.HOST;
    }
    while (p < limit && !Character.isWhitespace(at(p))) {
      // Variables can appear in every URL part and leave myUrlPart unchanged.
      if (startsWith(p, limit, "{{")) {
        p = lexVariable(p, limit);
        continue;
      }
      char c = at(p);
      if (c == '#' && myUrlPart != UrlPart.FRAGMENT) {
        add(HASH, p++);
        myUrlPart = UrlPart.FRAGMENT;
        continue;
      }
      // Once the query has started, a '?' belongs to a name or a value.
      if (c == '?' && myUrlPart.compareTo(UrlPart.PATH) <= 0) {
        add(QUESTION, p++);
        myUrlPart = UrlPart.QUERY_NAME;
        continue;
      }
      switch (myUrlPart) {
        case HOST:
          if (c == ':') {
            add(COLON, p++);
            myUrlPart = UrlPart.PORT;
            continue;
          }
          // The '/' is not consumed here; the next pass, now in PATH, adds it as SEPARATOR.
          if (c == '/') {
            myUrlPart = UrlPart.PATH;
            continue;
          }
          p = run(p, limit, ":/?#", HOST_VALUE);
          break;
        case PORT:
          if (c == '/') {
            myUrlPart = UrlPart.PATH;
            continue;
          }
          p = run(p, limit, "/?#", PORT_SEGMENT);
          break;
        case PATH:
          if (c == '/') {
            add(SEPARATOR, p++);
            continue;
          }
          p = run(p, limit, "/?#", SEGMENT);
          break;
        case QUERY_NAME:
        case QUERY_VALUE:
          if (c == '&') {
            add(AND, p++);
            myUrlPart = UrlPart.QUERY_NAME;
            continue;
          }
          if (c == '=' && myUrlPart == UrlPart.QUERY_NAME) {
            add(EQUALS, p++);
            myUrlPart = UrlPart.QUERY_VALUE;
            continue;
          }
          // A name stops at '=', '&' or '#', but a value stops only at '&' or '#'; "a=b=c" gives
          // QUERY_NAME "a", EQUALS and QUERY_VALUE "b=c".
          p = myUrlPart == UrlPart.QUERY_NAME ? run(p, limit, "=&#", QUERY_NAME) : run(p, limit, "&#", QUERY_VALUE);
          break;
        default:
          // Fragment text is reached here, as one SEGMENT up to a blank or a variable.
          p = run(p, limit, "", SEGMENT);
      }
    }
    return p;
  }

  /** One token of [type] up to whitespace, a variable or one of [stops]. */
  private int run(int p, int limit, String stops, IElementType type) {
    // The first character is taken even if it is a stop, so each call moves forward by at least
    // one character.
    add(type, p);
    p++;
    while (p < limit && !Character.isWhitespace(at(p)) && stops.indexOf(at(p)) < 0 && !startsWith(p, limit, "{{")) p++;
    return p;
  }

  /** '{{' name '}}' or '{{' '$' name (arguments) '}}'. */
  private int lexVariable(int p, int limit) {
    add(LBRACES, p);
    // "}}" is searched for only up to limit; an unclosed variable runs to limit and gets no
    // RBRACES.
    int close = indexOf("}}", p + 2, limit);
    int innerEnd = close < 0 ? limit : close;
    p = spaces(p + 2, innerEnd);
    if (p < innerEnd && at(p) == '$') {
      add(DYNAMIC_SIGN, p++);
      int name = p;
      while (p < innerEnd && (Character.isLetterOrDigit(at(p)) || "_.-".indexOf(at(p)) >= 0)) p++;
      if (p > name) add(DYNAMIC_VARIABLE_IDENTIFIER, name);
      p = spaces(p, innerEnd);
      if (p < innerEnd && at(p) == '(') {
        p = lexArguments(p, innerEnd);
      }
      p = spaces(p, innerEnd);
      // Anything left inside the braces after the name and arguments is marked bad, up to the
      // closing braces.
      if (p < innerEnd) {
        add(TokenType.BAD_CHARACTER, p);
        p = innerEnd;
      }
    }
    else if (p < innerEnd) {
      add(VARIABLE_EXPRESSION, p);
      // For "{{ host }}" this gives LBRACES, whitespace, VARIABLE_EXPRESSION "host", whitespace
      // and RBRACES.
      p = spaces(contentEnd(p, innerEnd), innerEnd);
    }
    if (close >= 0) {
      add(RBRACES, close);
      p = close + 2;
    }
    return p;
  }

  private int lexArguments(int p, int limit) {
    add(LPAR, p++);
    while ((p = spaces(p, limit)) < limit) {
      char c = at(p);
      if (c == ')') {
        add(RPAR, p);
        return p + 1;
      }
      if (c == ',') {
        add(COMMA, p++);
      }
      else if (c == '"' || c == '\'') {
        add(STRING, p);
        int end = p + 1;
        while (end < limit && at(end) != c) end++;
        p = Math.min(end + 1, limit);
      }
      else if (Character.isDigit(c) || c == '-' || c == '.') {
        int end = p + 1;
        boolean dot = c == '.';
        while (end < limit && (Character.isDigit(at(end)) || at(end) == '.')) {
          dot |= at(end) == '.';
          end++;
        }
        add(dot ? FLOAT : INTEGER, p);
        p = end;
      }
      else {
        // Unknown text is skipped up to the next ',' or ')' so the following arguments are still
        // read.
        add(TokenType.BAD_CHARACTER, p);
        while (p < limit && ",)".indexOf(at(p)) < 0) p++;
      }
    }
    // Reached only when no ')' comes before limit.
    return p;
  }

  private boolean isHeaderLine(int first, int content) {
    int colon = indexOf(":", first, content);
    if (colon <= first) return false;
    for (int i = first; i < colon; i++) {
      if (Character.isWhitespace(at(i)) || at(i) == '{') return false;
    }
    return true;
  }

  private int lexHeader(int first, int content) {
    int colon = indexOf(":", first, content);
    add(FIELD_NAME, first);
    add(COLON, colon);
    String name = myBuffer.subSequence(first, colon).toString();
    String value = myBuffer.subSequence(colon + 1, content).toString().trim();
    // Only the request's own Content-Type sets these flags; headers inside multipart parts do not.
    if (name.equalsIgnoreCase("Content-Type") && !myInPartHeaders) {
      String lowerValue = value.toLowerCase(Locale.ROOT);
      if (lowerValue.startsWith("multipart/")) {
        int boundary = lowerValue.indexOf("boundary=");
        if (boundary >= 0) {
          String b = value.substring(boundary + "boundary=".length());
          int end = b.indexOf(';');
          // For `multipart/form-data; boundary="abc"` the boundary becomes abc, with the quotes
          // removed and the text cut at the next ';'.
          myBoundary = (end >= 0 ? b.substring(0, end) : b).trim().replace("\"", "");
        }
      }
      myFormBody = lowerValue.startsWith("application/x-www-form-urlencoded");
    }
    int p = colon + 1;
    while ((p = spaces(p, content)) < content) {
      char c = at(p);
      if (startsWith(p, content, "{{")) {
        p = lexVariable(p, content);
      }
      else if (c == ';') {
        add(SEMICOLON, p++);
      }
      else if (c == '=') {
        add(EQUALS, p++);
      }
      else {
        // A value runs up to ';', '=' or a variable; its trailing blanks are trimmed so the next
        // pass marks them as whitespace.
        add(FIELD_VALUE, p);
        int end = p;
        while (end < content && at(end) != ';' && at(end) != '=' && !startsWith(end, content, "{{")) end++;
        p = contentEnd(p, end);
      }
    }
    return p;
  }

  private boolean isResponseLine(int first, int content) {
    return startsWith(first, content, ">>") || startsWith(first, content, "<>") ||
           at(first) == '>' && (first + 1 == content || Character.isWhitespace(at(first + 1)) || at(first + 1) == '{');
  }

  private int lexBodyLine(int lineStart, int first, int content, boolean blank) {
    if (!blank && isResponseLine(first, content)) {
      // Pending body text is flushed first, before this line adds tokens, so MESSAGE_TEXT comes
      // before them in offset order.
      flushBody(lineStart);
      myMode = Mode.RESPONSE;
      spaces(lineStart, first);
      return finishLine(lexResponseLine(first, content));
    }
    if (!blank && at(first) == '<' && first + 1 < content && Character.isWhitespace(at(first + 1))) {
      flushBody(lineStart);
      spaces(lineStart, first);
      add(INPUT_SIGN, first);
      int p = spaces(first + 1, content);
      add(INPUT_FILE_PATH, p);
      return finishLine(content);
    }
    // "===" separates messages only when nothing or "wait-for-server" follows it; otherwise the
    // line stays body text.
    if (!blank && startsWith(first, content, "===")) {
      int option = first + 3;
      while (option < content && Character.isWhitespace(at(option))) option++;
      String rest = myBuffer.subSequence(option, content).toString();
      if (rest.isEmpty() || rest.equals("wait-for-server")) {
        flushBody(lineStart);
        spaces(lineStart, first);
        add(MESSAGE_SEPARATOR, first);
        spaces(first + 3, content);
        if (!rest.isEmpty()) add(WAIT_SERVER_SEPARATOR_OPTION, option);
        return finishLine(content);
      }
    }
    if (myBoundary != null && !blank) {
      String line = myBuffer.subSequence(first, content).toString();
      if (line.equals("--" + myBoundary) || line.equals("--" + myBoundary + "--")) {
        flushBody(lineStart);
        spaces(lineStart, first);
        add(MESSAGE_BOUNDARY, first);
        // The closing "--boundary--" line does not open part headers.
        myInPartHeaders = !line.endsWith("--" + myBoundary + "--");
        return finishLine(content);
      }
    }
    if (myInPartHeaders) {
      if (blank) {
        myInPartHeaders = false;
        return finishLine(lineStart);
      }
      if (isHeaderLine(first, content)) {
        spaces(lineStart, first);
        return finishLine(lexHeader(first, content));
      }
      myInPartHeaders = false;
    }
    // Form syntax applies only to non-multipart form bodies; a multipart body with a form
    // Content-Type is read as plain text.
    if (myFormBody && myBoundary == null) {
      spaces(lineStart, first);
      return finishLine(blank ? first : lexForm(first, content));
    }
    if (blank) {
      // Once body text has started, blank lines add no tokens and stay inside the pending range;
      // before that they are whitespace.
      return myBodyStart < 0 ? finishLine(lineStart) : Math.min(lineEnd(lineStart) + 1, myEnd);
    }
    if (myBodyStart < 0) {
      myBodyStart = first;
      spaces(lineStart, first);
    }
    // Body lines add no tokens until flushBody, which emits one MESSAGE_TEXT from myBodyStart.
    myBodyEnd = content;
    return Math.min(lineEnd(lineStart) + 1, myEnd);
  }

  private int lexForm(int p, int limit) {
    while ((p = spaces(p, limit)) < limit) {
      char c = at(p);
      if (startsWith(p, limit, "{{")) {
        p = lexVariable(p, limit);
      }
      else if (c == '&') {
        add(AND, p++);
        myFormValue = false;
      }
      else if (c == '=' && !myFormValue) {
        add(EQUALS, p++);
        myFormValue = true;
      }
      else if (c == '%' && p + 2 < limit + 1 && isHex(p + 1, limit) && isHex(p + 2, limit)) {
        add(PERCENT_ESCAPED, p);
        p += 3;
      }
      else {
        // As in URL queries, a value may contain '=' but a name stops at it, and both stop at '%'
        // so escapes are found.
        p = run(p, limit, myFormValue ? "&%" : "=&%", myFormValue ? QUERY_VALUE : QUERY_NAME);
      }
    }
    return p;
  }

  private boolean isHex(int p, int limit) {
    return p < limit && Character.digit(at(p), 16) >= 0;
  }

  /**
   * ">>!" is checked before ">>", and ">>" before '>', since each is a prefix of the one before
   * it.
   */
  private int lexResponseLine(int first, int content) {
    if (startsWith(first, content, ">>!")) {
      add(FORCE_OUTPUT_FILE_SIGN, first);
      return lexOutputPath(spaces(first + 3, content), content);
    }
    if (startsWith(first, content, ">>")) {
      add(OUTPUT_FILE_SIGN, first);
      return lexOutputPath(spaces(first + 2, content), content);
    }
    if (startsWith(first, content, "<>")) {
      add(DIFFERENCE_SIGN, first);
      int p = spaces(first + 2, content);
      if (p < content) add(DIFFERENCE_FILE_PATH, p);
      return content;
    }
    if (at(first) == '>') {
      add(OUTPUT_SIGN, first);
      return lexHandler(spaces(first + 1, content), content);
    }
    // In RESPONSE mode any other line ends up here, and finishLine then marks it BAD_CHARACTER.
    return first;
  }

  /** After '<' or '>': an inline script '{% ... %}', which may span lines, or the path of a script file. */
  private int lexHandler(int p, int content) {
    if (startsWith(p, content, "{%")) {
      add(START_SCRIPT_BRACE, p);
      // "%}" is searched for up to myEnd, not the line end, so a script can span lines; the offset
      // returned may lie on a later line, and finishLine then closes that line.
      int close = indexOf("%}", p + 2, myEnd);
      if (close < 0) {
        if (p + 2 < myEnd) add(SCRIPT_TEXT, p + 2);
        return myEnd;
      }
      if (close > p + 2) add(SCRIPT_TEXT, p + 2);
      add(END_SCRIPT_BRACE, close);
      return close + 2;
    }
    if (p < content) {
      add(HANDLER_FILE_PATH, p);
      p = content;
    }
    return p;
  }

  private int lexOutputPath(int p, int limit) {
    while (p < limit) {
      if (startsWith(p, limit, "{{")) {
        p = lexVariable(p, limit);
      }
      else {
        // Text between variables, inner blanks included, is one OUTPUT_FILE_PATH_PART; trailing
        // blanks are already excluded by limit.
        add(OUTPUT_FILE_PATH_PART, p);
        int end = p;
        while (end < limit && !startsWith(end, limit, "{{")) end++;
        p = end;
      }
    }
    return p;
  }

  /** '@' name '=' value, up to [limit] or, inside a run override, up to ',' or ')'. */
  private int lexFileVariable(int first, int content, int limit) {
    add(FILE_VARIABLE_BEGIN, first);
    int p = first + 1;
    int name = p;
    while (p < limit && !Character.isWhitespace(at(p)) && "=,)".indexOf(at(p)) < 0) p++;
    if (p > name) add(IDENTIFIER, name);
    p = spaces(p, limit);
    if (p < limit && at(p) == '=') {
      add(EQUALS, p);
      p = spaces(p + 1, limit);
    }
    while (p < limit) {
      if (startsWith(p, limit, "{{")) {
        p = lexVariable(p, limit);
      }
      else if (at(p) == '\\' && p + 1 < limit) {
        // A backslash and the character after it are one escape token.
        add(VAR_VALUE_ESCAPED, p);
        p += 2;
      }
      else {
        // "@host = {{base}}/api" gives FILE_VARIABLE_BEGIN, IDENTIFIER, whitespace, EQUALS,
        // whitespace, the variable tokens and FILE_VARIABLE_VALUE_PART "/api".
        add(FILE_VARIABLE_VALUE_PART, p);
        int end = p + 1;
        while (end < limit && at(end) != '\\' && !startsWith(end, limit, "{{")) end++;
        p = contentEnd(p, end);
        p = spaces(p, end);
      }
    }
    return p;
  }

  /** 'run' then '#name' or a file path, then optionally '(@name=value, ...)'. */
  private int lexRun(int first, int content) {
    add(HTTP_RUN, first);
    int p = spaces(first + "run".length(), content);
    // The target ends at the first '('; in "run #login (@user=a, @pass=b)" the target is "#login".
    int paren = indexOf("(", p, content);
    int targetEnd = contentEnd(p, paren < 0 ? content : paren);
    if (p < targetEnd) {
      // A target starting with '#' names a request; anything else is a file path.
      add(at(p) == '#' ? HTTP_REQUEST_NAME : INCLUDE_HTTP_FILE_PATH, p);
      p = spaces(targetEnd, content);
    }
    if (p < content && at(p) == '(') {
      add(LPAR, p++);
      int close = indexOf(")", p, content);
      int limit = close < 0 ? content : close;
      while ((p = spaces(p, limit)) < limit) {
        if (at(p) == ',') {
          add(COMMA, p++);
        }
        else if (at(p) == '@') {
          int end = p;
          while (end < limit && at(end) != ',') end++;
          // Each override runs to the next ',' with trailing blanks trimmed, and that end serves
          // as both content end and limit for lexFileVariable.
          p = lexFileVariable(p, contentEnd(p, end), contentEnd(p, end));
        }
        else {
          // Text that is neither ',' nor an '@' override is marked bad up to the next ','.
          add(TokenType.BAD_CHARACTER, p);
          while (p < limit && at(p) != ',') p++;
        }
      }
      // Without ')', no RPAR is added and finishLine covers the rest of the line.
      if (close >= 0) {
        add(RPAR, close);
        p = close + 1;
      }
    }
    return p;
  }
}
