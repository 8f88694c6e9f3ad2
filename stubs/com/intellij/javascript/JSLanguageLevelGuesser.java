// Stand-in for the host IDE's JavaScript language levels: only the members this code calls.
package com.intellij.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.project.Project;

/** The project's language level is not kept by the stand-in. */
public final class JSLanguageLevelGuesser {
  public static void applyGuessedLanguageLevel(Project project, JSLanguageLevel level) {
  }
}
