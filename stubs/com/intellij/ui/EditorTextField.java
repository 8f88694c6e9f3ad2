// Stand-in for the host IDE's editor text field: only the members this code calls. Its text is its document's text;
// no editor is shown, so getEditor() answers null.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class EditorTextField extends JPanel {
  private final Document myDocument;
  private boolean myFontInheritedFromLAF = true;

  public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer, boolean oneLineMode) {
    // oneLineMode, isViewer and fileType are ignored here, unlike the IDE's field.
    super(new BorderLayout());
    myDocument = document != null ? document : new Document("");
  }

  public String getText() {
    return myDocument.getText();
  }

  public void setText(String text) {
    myDocument.setText(text);
  }

  public Editor getEditor() {
    return null;
  }

  public boolean isFontInheritedFromLAF() {
    return myFontInheritedFromLAF;
  }

  public void setFontInheritedFromLAF(boolean value) {
    myFontInheritedFromLAF = value;
  }

  /** No editor is created here, so there is nothing to release with [parent]. */
  public void setDisposedWith(Disposable parent) {
  }
}
