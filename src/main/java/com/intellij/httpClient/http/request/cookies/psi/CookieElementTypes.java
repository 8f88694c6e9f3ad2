package com.intellij.httpClient.http.request.cookies.psi;

import com.intellij.httpClient.http.request.cookies.CookieLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

/**
 * Tokens and nodes of the cookie jar file. A record line holds five fields and the rest of the line; a line with fewer
 * fields is a malformed cookie.
 */
public interface CookieElementTypes {
  /**
   * Root of the jar tree. Its children are records, malformed lines, and loose line break and
   * comment tokens.
   */
  IFileElementType FILE = new IFileElementType(CookieLanguage.INSTANCE);

  /**
   * Lexer tokens. NEW_LINE covers a whole run of line breaks; TAB is always one char.
   */
  IElementType NEW_LINE = new IElementType("NEW_LINE", CookieLanguage.INSTANCE);
  IElementType COMMENT = new IElementType("COMMENT", CookieLanguage.INSTANCE);
  IElementType TAB = new IElementType("TAB", CookieLanguage.INSTANCE);
  IElementType TEXT = new IElementType("TEXT", CookieLanguage.INSTANCE);

  /**
   * Parser nodes. A record always has all five field nodes plus a rest node, any of which may be
   * empty.
   */
  IElementType COOKIE_RECORD = new IElementType("COOKIE_RECORD", CookieLanguage.INSTANCE);
  IElementType MALFORMED_COOKIE = new IElementType("MALFORMED_COOKIE", CookieLanguage.INSTANCE);
  IElementType COOKIE_DOMAIN = new IElementType("COOKIE_DOMAIN", CookieLanguage.INSTANCE);
  IElementType COOKIE_PATH = new IElementType("COOKIE_PATH", CookieLanguage.INSTANCE);
  IElementType COOKIE_NAME = new IElementType("COOKIE_NAME", CookieLanguage.INSTANCE);
  IElementType COOKIE_VALUE = new IElementType("COOKIE_VALUE", CookieLanguage.INSTANCE);
  IElementType COOKIE_DATE = new IElementType("COOKIE_DATE", CookieLanguage.INSTANCE);
  IElementType RECORD_REST = new IElementType("RECORD_REST", CookieLanguage.INSTANCE);

  /** The field nodes of a record, in line order. */
  IElementType[] FIELDS = {COOKIE_DOMAIN, COOKIE_PATH, COOKIE_NAME, COOKIE_VALUE, COOKIE_DATE};
}
