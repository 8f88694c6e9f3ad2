// Stand-in for the host IDE's typing action: only the members this code calls. A typed character is first shown to
// the `typedHandler` extensions (with the injected editor and file when the caret is in an injection), then inserted
// at the caret and committed; then the auto-popups they scheduled run.
package com.intellij.codeInsight.editorActions;

import com.intellij.codeInsight.AutoPopupController;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public final class TypedHandler {
  private static final ExtensionPointName<TypedHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.typedHandler");

  public static void typeChar(Project project, Editor editor, char c) {
    PsiDocumentManager documents = PsiDocumentManager.getInstance(project);
    documents.commitDocument(editor.getDocument());
    PsiFile file = documents.getPsiFile(editor.getDocument());
    EditorWindow injected = EditorWindow.at(project, editor, file);
    for (TypedHandlerDelegate delegate : EP_NAME.getExtensionList()) {
      delegate.checkAutoPopup(c, project, injected != null ? injected : editor, injected != null ? injected.getInjectedFile() : file);
    }
    int offset = editor.getCaretModel().getOffset();
    // The character is inserted directly; unlike the IDE, no beforeCharTyped or charTyped handlers
    // run.
    editor.getDocument().insertString(offset, String.valueOf(c));
    editor.getCaretModel().moveToOffset(offset + 1);
    documents.commitDocument(editor.getDocument());
    AutoPopupController.getInstance(project).runScheduled(file);
  }
}
