// Stand-in for the host IDE's editor manager: only the members this code calls. Opening a file gives its text editor
// (made on first opening) over its document and makes it the selected file of the project, which is told to the
// project's FileEditorManagerListener subscribers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class FileEditorManager {
  private final Project myProject;
  private final List<VirtualFile> myOpenFiles = new ArrayList<>();
  private final Map<VirtualFile, FileEditor> myEditors = new ConcurrentHashMap<>();

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public FileEditor[] getEditors(VirtualFile file) {
    FileEditor editor = myEditors.get(file);
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    // At most one file, the last one opened, comes back here, unlike the real manager, which gives
    // one per split window.
    return myOpenFiles.isEmpty() ? new VirtualFile[0] : new VirtualFile[]{myOpenFiles.get(myOpenFiles.size() - 1)};
  }

  public synchronized Editor getSelectedTextEditor() {
    VirtualFile[] selected = getSelectedFiles();
    FileEditor editor = selected.length == 0 ? null : myEditors.get(selected[0]);
    return editor instanceof TextEditor ? ((TextEditor)editor).getEditor() : null;
  }

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
    // Both flags are ignored here, unlike the real manager, which uses them to focus the editor
    // and to look for an already open one.
    return openFile(file, focusEditor);
  }

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor editor;
    synchronized (this) {
      myOpenFiles.remove(file);
      myOpenFiles.add(file);
      Document document = PsiDocumentManager.getInstance(myProject).getDocument(PsiManager.getInstance(myProject).findFile(file));
      editor = myEditors.computeIfAbsent(file, f -> new TextEditorProvider.EditorTextEditor(new EditorImpl(document, myProject), f));
    }
    myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
      .selectionChanged(new FileEditorManagerEvent(file, editor));
    return new FileEditor[]{editor};
  }
}
