// Stand-in for the host IDE's plain text file type: only the members this code calls.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public final class PlainTextFileType extends LanguageFileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() {
    super(PlainTextLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "PLAIN_TEXT";
  }

  @Override
  public @NotNull String getDescription() {
    return "Text";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "txt";
  }
}
