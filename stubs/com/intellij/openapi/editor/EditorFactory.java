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
}
