// Stand-in for the host IDE's languages: only the members this code calls.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  private final String myID;

  /** The languages created so far: JSON, plain text and those of the plugin's classes that were loaded. */
  private static final java.util.List<Language> ourRegistered = new java.util.concurrent.CopyOnWriteArrayList<>();

  protected Language(@NotNull String id) {
    myID = id;
    // A repeated id is accepted here; the host rejects it.
    ourRegistered.add(this);
  }

  public @NotNull String @NotNull [] getMimeTypes() {
    return new String[0];
  }

  public static @NotNull java.util.List<Language> findInstancesByMimeType(@NotNull String mimeType) {
    java.util.Objects.requireNonNull(com.intellij.json.JsonLanguage.INSTANCE);
    java.util.List<Language> result = new java.util.ArrayList<>();
    for (Language language : ourRegistered) {
      if (java.util.Arrays.asList(language.getMimeTypes()).contains(mimeType)) result.add(language);
    }
    return result;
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
