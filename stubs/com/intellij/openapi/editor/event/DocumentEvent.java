// Stand-in for the host IDE's document change event: only the members this code calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public class DocumentEvent {
  private final Document myDocument;
  private final int myOffset;

  public DocumentEvent(Document document, int offset) {
    myDocument = document;
    myOffset = offset;
  }

  public Document getDocument() {
    return myDocument;
  }

  public int getOffset() {
    return myOffset;
  }
}
