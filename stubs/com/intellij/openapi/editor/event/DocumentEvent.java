// Stand-in for the host IDE's document change event: only the members this code calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public class DocumentEvent {
  private final Document myDocument;
  private final int myOffset;
  private final int myOldLength;
  private final int myNewLength;

  public DocumentEvent(Document document, int offset, int oldLength, int newLength) {
    myDocument = document;
    myOffset = offset;
    myOldLength = oldLength;
    myNewLength = newLength;
  }

  public Document getDocument() {
    return myDocument;
  }

  public int getOffset() {
    return myOffset;
  }

  public int getOldLength() {
    return myOldLength;
  }

  public int getNewLength() {
    return myNewLength;
  }
}
