// Stand-in for the host IDE's Enter handler delegates: only the members this code calls. The host asks each registered
// delegate before it handles Enter; one that answers Stop ends the handling.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;

public interface EnterHandlerDelegate {
  enum Result { Default, Continue, DefaultForceIndent, DefaultSkipIndent, Stop }

  Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance,
                         DataContext dataContext, EditorActionHandler originalHandler);
}
