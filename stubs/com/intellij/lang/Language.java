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

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
