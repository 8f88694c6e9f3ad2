// Stand-in for the host IDE's editor factory: only the members this code calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;

public class EditorFactoryImpl extends EditorFactory {
  /**
   * The write-action flag is ignored here, unlike the real factory.
   */
  public Document createDocument(boolean allowUpdatesWithoutWriteAction) {
    return new Document("");
  }

  @Override
  public Editor createEditor(Document document) {
    return new EditorImpl(document);
  }

  @Override
  public void releaseEditor(Editor editor) {
    java.util.List<Runnable> actions = myReleaseActions.remove(editor);
    if (actions != null) actions.forEach(Runnable::run);
  }
}
