// Stand-in for the host IDE's factory of inline editor presentations: only the members this code calls.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.Editor;

public class PresentationFactory {
  private final Editor myEditor;

  public PresentationFactory(Editor editor) {
    myEditor = editor;
  }

  public Editor getEditor() {
    return myEditor;
  }

  /** A plain text presentation; the stand-in editor has no fonts, so its width is one pixel a character. */
  public InlayPresentation text(String text) {
    return text::length;
  }
}
