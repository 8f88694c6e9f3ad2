// Stand-in for the host IDE's PSI-to-document manager: only the members this code calls.
// A file's document holds its text; committing it writes the text to the file on disk and reparses the file. The
// document of an in-memory file is committed on each change that did not come from its tree, before its other
// listeners hear of it.
package com.intellij.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
  private static final PsiDocumentManager INSTANCE = new PsiDocumentManager();
  private final Map<PsiFile, Document> myDocuments = new WeakHashMap<>();

  public static PsiDocumentManager getInstance(Project project) {
    // The project is ignored here, so all projects share one manager. The host IDE keeps one per
    // project.
    return INSTANCE;
  }

  public synchronized Document getDocument(PsiFile file) {
    if (file.getVirtualFile() == null) return new Document(file.getText());
    return myDocuments.computeIfAbsent(file, f -> {
      Document document = new Document(f.getText());
      if (f.getVirtualFile() instanceof com.intellij.testFramework.LightVirtualFile) {
        document.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
          @Override
          public void documentChanged(com.intellij.openapi.editor.event.DocumentEvent event) {
            if (!document.getText().equals(f.getText())) commitDocument(document);
          }
        });
      }
      return document;
    });
  }

  public synchronized PsiFile getPsiFile(Document document) {
    for (Map.Entry<PsiFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  /** Runs [action] once [document] is committed: here, after committing it. */
  public void performForCommittedDocument(Document document, Runnable action) {
    commitDocument(document);
    action.run();
  }

  /** The tree of [file] was edited: its document, if it has one, takes the new text. */
  public void psiChanged(PsiFile file, String text) {
    Document document;
    synchronized (this) {
      document = myDocuments.get(file);
    }
    if (document != null && !document.getText().equals(text)) document.setText(text);
  }

  public synchronized void commitDocument(Document document) {
    for (Map.Entry<PsiFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) ((PsiFileBase)entry.getKey()).setText(document.getText());
    }
  }

  /** PSI and documents are not kept in step here: nothing is pending. */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }
}
