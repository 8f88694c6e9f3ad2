// Stand-in for the host IDE's lookup manager: only the members this code calls. A shown lookup is the list of items
// of the last completion run in an editor.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;

import java.util.List;

public final class LookupManager {
  private static final Key<List<LookupElement>> ACTIVE_LOOKUP = Key.create("active.lookup");

  public static List<LookupElement> getActiveLookupItems(Editor editor) {
    return editor.getUserData(ACTIVE_LOOKUP);
  }

  public static void showLookup(Editor editor, List<LookupElement> items) {
    editor.putUserData(ACTIVE_LOOKUP, items);
  }
}
