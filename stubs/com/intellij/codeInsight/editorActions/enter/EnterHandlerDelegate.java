// Stand-in for the host IDE's Enter handlers: only the members this code calls.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;

public interface EnterHandlerDelegate {
  /**
   * The host's enum also has DefaultSkipIndent, which this stub leaves out.
   */
  enum Result { Default, Continue, DefaultForceIndent, Stop }

  Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance, DataContext dataContext,
                         EditorActionHandler originalHandler);

  Result postProcessEnter(PsiFile file, Editor editor, DataContext dataContext);
}
