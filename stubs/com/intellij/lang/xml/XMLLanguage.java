// Stand-in for the host IDE's XML language: only the members this code calls.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

/**
 * Final here, so no language can extend it, unlike the platform's XMLLanguage, which HTML extends.
 */
public final class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML");
  }
}
