// Stand-in for the host IDE's editor manager: only the members this code calls. No file is open in an editor here.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileEditorManager {
  private static final FileEditorManager INSTANCE = new FileEditorManager();

  public static FileEditorManager getInstance(Project project) {
    return INSTANCE;
  }

  public FileEditor[] getEditors(VirtualFile file) {
    return new FileEditor[0];
  }
}
