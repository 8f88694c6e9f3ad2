// Stand-in for the host IDE's Swing component of an editor: only the members this code calls.
package com.intellij.openapi.editor.impl;

import javax.swing.JPanel;

public class EditorComponentImpl extends JPanel {
  private final EditorImpl myEditor;

  public EditorComponentImpl(EditorImpl editor) {
    myEditor = editor;
  }

  public EditorImpl getEditor() {
    return myEditor;
  }
}
