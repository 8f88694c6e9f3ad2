package com.intellij.httpClient.http.request.cookies;

import com.intellij.lang.Language;

/**
 * Language of the cookie jar file: one cookie a line, its fields (domain, path, name, value, date) separated by tabs,
 * and "#" comment lines.
 */
public final class CookieLanguage extends Language {
  /**
   * The only instance. The private constructor keeps the language id registered once.
   */
  public static final CookieLanguage INSTANCE = new CookieLanguage();

  private CookieLanguage() {
    super("HTTP Cookies");
  }
}
