// Stand-in for the host IDE's lookup manager: only the members this code calls. A shown lookup is the list of items
// of the last completion run in an editor.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageEditorUtil;

import java.util.List;

public final class LookupManager {
  private static final Key<List<LookupElement>> ACTIVE_LOOKUP = Key.create("active.lookup");

  public static List<LookupElement> getActiveLookupItems(Editor editor) {
    return editor.getUserData(ACTIVE_LOOKUP);
  }

  /** A lookup in injected text shows in the editor of the file it is injected into. */
  public static void showLookup(Editor editor, List<LookupElement> items) {
    InjectedLanguageEditorUtil.getTopLevelEditor(editor).putUserData(ACTIVE_LOOKUP, items);
  }
}
