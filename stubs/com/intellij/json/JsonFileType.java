// Stand-in for the host IDE's JSON file type: only the members this code calls.
package com.intellij.json;

import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public final class JsonFileType extends LanguageFileType {
  public static final JsonFileType INSTANCE = new JsonFileType();

  private JsonFileType() {
    super(JsonLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "JSON";
  }

  @Override
  public @NotNull String getDescription() {
    return "JSON";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "json";
  }
}
