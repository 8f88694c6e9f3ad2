// Stand-in for the host IDE's editor factory: only the members this code calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.EditorFactoryImpl;

public abstract class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactoryImpl();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(CharSequence text) {
    return new Document(text);
  }

  public abstract Editor createEditor(Document document);

  public abstract void releaseEditor(Editor editor);

  public Editor createEditor(Document document, com.intellij.openapi.project.Project project,
                             com.intellij.openapi.fileTypes.FileType fileType, boolean isViewer) {
    // Project, file type and viewer flag are dropped here, unlike the IDE.
    return createEditor(document);
  }

  /** Actions to run when an editor is released. */
  protected final java.util.Map<Editor, java.util.List<Runnable>> myReleaseActions = new java.util.concurrent.ConcurrentHashMap<>();

  public void onRelease(Editor editor, Runnable action) {
    myReleaseActions.computeIfAbsent(editor, e -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(action);
  }
}
