// Stand-in for the host IDE's injected editor utilities: only the members this code calls.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.editor.Editor;

public final class InjectedLanguageEditorUtil {
  public static Editor getTopLevelEditor(Editor editor) {
    return editor instanceof EditorWindow window ? window.getDelegate() : editor;
  }
}
