// Stand-in for the host IDE's place in a file to open: only the members this code calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor implements com.intellij.pom.Navigatable {
  private final VirtualFile myFile;
  private final int myLine;
  private final Project myProject;
  private int myOffset = -1;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    this(project, file, -1, 0);
    myOffset = offset;
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    myFile = file;
    myLine = line;
    myProject = project;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  /** Opens the file in an editor with the caret at the place. */
  @Override
  public void navigate(boolean requestFocus) {
    for (FileEditor editor : FileEditorManager.getInstance(myProject).openFile(myFile, requestFocus)) {
      if (editor instanceof TextEditor textEditor) navigateIn(textEditor.getEditor());
    }
  }

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }

  /** Moves the caret of [editor] to the place. */
  public void navigateIn(com.intellij.openapi.editor.Editor editor) {
    // Here line and column never move the caret, unlike the platform.
    if (myOffset >= 0) editor.getCaretModel().moveToOffset(myOffset);
  }
}
