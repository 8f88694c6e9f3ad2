// Stand-in for the host IDE's languages: only the members this code calls.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();
  private final String myID;

  protected Language(@NotNull String id) {
    myID = id;
    ourRegistry.put(id, this);
  }

  public @NotNull String getID() {
    return myID;
  }

  public static @Nullable Language findLanguageByID(String id) {
    return id == null ? null : ourRegistry.get(id);
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
