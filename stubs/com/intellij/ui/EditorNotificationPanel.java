// Stand-in for the host IDE's notification strip above an editor: only the members this code calls.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditorNotificationPanel extends JPanel {
  public enum Status { Info }

  private final JLabel myLabel = new JLabel();

  public EditorNotificationPanel(Status status) {
    add(myLabel);
  }

  public EditorNotificationPanel(com.intellij.openapi.fileEditor.FileEditor fileEditor, Status status) {
    this(status);
  }

  public String getText() {
    return myLabel.getText();
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  public void createActionLabel(String text, Runnable action) {
    // The action is never run here; the IDE's panel makes a link that runs it.
    add(new JLabel(text));
  }
}
