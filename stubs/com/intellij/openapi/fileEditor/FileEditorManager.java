// Stand-in for the host IDE's editor manager: only the members this code calls. A file opened here gets one text
// editor over its document, showing the file's current text; the last file opened is the selected one.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileEditorManager {
  private static final Map<Project, FileEditorManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project myProject;
  private final Map<VirtualFile, TextEditor> myEditors = new ConcurrentHashMap<>();
  private volatile TextEditor mySelected;
  private volatile VirtualFile mySelectedFile;

  private FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, FileEditorManager::new);
  }

  public FileEditor[] getEditors(VirtualFile file) {
    TextEditor editor = myEditors.get(file);
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  /** Opens [file] in its editor (made on first opening) and selects it. */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    Document document = PsiDocumentManager.getInstance(myProject).getDocument(psiFile);
    if (!document.getText().equals(psiFile.getText())) document.setText(psiFile.getText());
    Editor editor = new EditorImpl(document);
    mySelected = myEditors.computeIfAbsent(file, f -> () -> editor);
    mySelectedFile = file;
    return getEditors(file);
  }

  public VirtualFile[] getSelectedFiles() {
    VirtualFile selected = mySelectedFile;
    return selected == null ? new VirtualFile[0] : new VirtualFile[]{selected};
  }

  public Editor getSelectedTextEditor() {
    TextEditor selected = mySelected;
    return selected == null ? null : selected.getEditor();
  }
}
