// Stand-in for the host IDE's languages: only the members this code calls.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  private final String myID;

  protected Language(@NotNull String id) {
    myID = id;
  }

  public @NotNull String getID() {
    return myID;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  /** The file type of the language; none is registered for the languages here. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.fileTypes.LanguageFileType getAssociatedFileType() {
    return null;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
