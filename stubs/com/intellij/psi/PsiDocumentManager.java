// Stand-in for the host IDE's PSI-to-document manager: only the members this code calls.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
  private static final PsiDocumentManager INSTANCE = new PsiDocumentManager();

  public static PsiDocumentManager getInstance(Project project) {
    return INSTANCE;
  }

  public Document getDocument(PsiFile file) {
    return new Document(file.getText());
  }
}
