// Stand-in for the host IDE's editor manager: only the members this code calls. Opening a file gives it a text
// editor over its document and selects it, which is told to the project's FileEditorManagerListener subscribers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.PROJECT)
public final class FileEditorManager {
  private final Project myProject;
  private final Map<VirtualFile, TextEditor> myEditors = new ConcurrentHashMap<>();
  private VirtualFile mySelectedFile;

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public FileEditor[] getEditors(VirtualFile file) {
    TextEditor editor = myEditors.get(file);
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
    TextEditor editor = myEditors.computeIfAbsent(file, f -> {
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(f);
      Editor textEditor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(myProject).getDocument(psiFile));
      return () -> textEditor;
    });
    VirtualFile oldFile = mySelectedFile;
    mySelectedFile = file;
    myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
      .selectionChanged(new FileEditorManagerEvent(this, oldFile, oldFile == null ? null : myEditors.get(oldFile), file, editor));
    return new FileEditor[]{editor};
  }
}
