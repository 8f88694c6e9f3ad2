// Stand-in for the host IDE's JSON language: only the members this code calls.
package com.intellij.json;

import org.jetbrains.annotations.NotNull;

import com.intellij.lang.Language;

public final class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  private JsonLanguage() {
    super("JSON");
  }

  @Override
  public @NotNull String @NotNull [] getMimeTypes() {
    return new String[]{"application/json", "application/vnd.api+json", "application/hal+json", "application/ld+json"};
  }
}
