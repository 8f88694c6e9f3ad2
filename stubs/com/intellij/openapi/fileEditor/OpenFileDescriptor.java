// Stand-in for the host IDE's place in a file to open: only the members this code calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor implements com.intellij.pom.Navigatable {
  private final VirtualFile myFile;
  private final int myLine;
  private int myOffset = -1;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    this(project, file, -1, 0);
    myOffset = offset;
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    myFile = file;
    myLine = line;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  /** Moves the caret of [editor] to the place. */
  public void navigateIn(com.intellij.openapi.editor.Editor editor) {
    if (myOffset >= 0) editor.getCaretModel().moveToOffset(myOffset);
  }
}
