// Stand-in for the host IDE's typed-character handlers: only the members this code calls.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class TypedHandlerDelegate {
  public enum Result { CONTINUE }

  public Result checkAutoPopup(char charTyped, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }
}
