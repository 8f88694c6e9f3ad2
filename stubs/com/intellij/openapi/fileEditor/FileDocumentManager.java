// Stand-in for the host IDE's file-to-document manager: only the members this code calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.LineSeparator;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  /** Documents here are not tied to files on disk through this manager. */
  public VirtualFile getFile(com.intellij.openapi.editor.Document document) {
    // Always null here; the platform gives the file behind a file-backed document.
    return null;
  }

  /** No document is loaded for a file through this manager. */
  public com.intellij.openapi.editor.Document getCachedDocument(VirtualFile file) {
    return null;
  }

  /** The separator the file uses, or the system one. */
  public String getLineSeparator(VirtualFile file, Project project) {
    try {
      if (file != null && file.contentsToString().contains("\r\n")) return LineSeparator.CRLF.getSeparatorString();
    }
    catch (java.io.IOException ignored) {
    }
    return LineSeparator.getSystemLineSeparator().getSeparatorString();
  }
}
