// Stand-in for the host IDE's editor manager: only the members this code calls. Opening a file gives a text editor over
// its document and makes it the selected file of the project.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class FileEditorManager {
  private final Project myProject;
  private final List<VirtualFile> myOpenFiles = new ArrayList<>();

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public FileEditor[] getEditors(VirtualFile file) {
    return new FileEditor[0];
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    return myOpenFiles.isEmpty() ? new VirtualFile[0] : new VirtualFile[]{myOpenFiles.get(myOpenFiles.size() - 1)};
  }

  public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    myOpenFiles.remove(file);
    myOpenFiles.add(file);
    EditorImpl editor = new EditorImpl(PsiDocumentManager.getInstance(myProject).getDocument(PsiManager.getInstance(myProject).findFile(file)));
    return new FileEditor[]{new TextEditorProvider.EditorTextEditor(editor, file)};
  }
}
