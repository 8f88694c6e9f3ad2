// Stand-in for the host IDE's Enter action: only the members this code calls. The `enterHandlerDelegate` extensions
// preprocess the Enter (they may move the caret or stop it), a line break with the current line's indent is inserted
// at the caret, and they post-process the result. The stand-in's formatter does nothing, so no other indent is added.
package com.intellij.codeInsight.editorActions;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public final class EnterHandler {
  private static final ExtensionPointName<EnterHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.enterHandlerDelegate");

  public static void executeEnter(Project project, Editor editor, DataContext dataContext) {
    Document document = editor.getDocument();
    PsiDocumentManager.getInstance(project).commitDocument(document);
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    Ref<Integer> caretOffset = new Ref<>(editor.getCaretModel().getOffset());
    Ref<Integer> caretAdvance = new Ref<>(0);
    for (EnterHandlerDelegate delegate : EP_NAME.getExtensionList()) {
      // The original Enter handler is passed as null here; the IDE passes its own.
      EnterHandlerDelegate.Result result = delegate.preprocessEnter(file, editor, caretOffset, caretAdvance, dataContext, null);
      if (result == EnterHandlerDelegate.Result.Stop) return;
      if (result != EnterHandlerDelegate.Result.Continue) break;
    }
    int offset = caretOffset.get();
    CharSequence text = document.getCharsSequence();
    int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
    int indentEnd = lineStart;
    while (indentEnd < offset && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    String inserted = "\n" + text.subSequence(lineStart, indentEnd);
    document.insertString(offset, inserted);
    editor.getCaretModel().moveToOffset(offset + inserted.length() + caretAdvance.get());
    for (EnterHandlerDelegate delegate : EP_NAME.getExtensionList()) {
      if (delegate.postProcessEnter(file, editor, dataContext) == EnterHandlerDelegate.Result.Stop) break;
    }
  }
}
