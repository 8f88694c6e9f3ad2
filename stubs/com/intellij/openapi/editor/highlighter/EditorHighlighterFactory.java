// Stand-in for the host IDE's highlighter factory: only the members this code calls.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory INSTANCE = new EditorHighlighterFactory();

  public static EditorHighlighterFactory getInstance() {
    return INSTANCE;
  }

  public EditorHighlighter createEditorHighlighter(Project project, FileType fileType) {
    // Ignores the file type and gives a highlighter with no tokens, where the platform's
    // highlights the file type's syntax.
    return new EditorHighlighter();
  }
}
