// Stand-in for the host IDE's document over a text: only the members this code calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Document extends com.intellij.openapi.util.UserDataHolderBase {
  private final StringBuilder text;
  private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
  private long stamp;
  final List<RangeMarker> myRangeMarkers = new CopyOnWriteArrayList<>();

  public Document(CharSequence text) {
    this.text = new StringBuilder(text);
  }

  public int getLineNumber(int offset) {
    int line = 0;
    // An offset past the end gives the last line here, where the IDE's document throws for it.
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  public synchronized int getLineStartOffset(int line) {
    int offset = 0;
    for (int i = 0; i < line; i++) offset = text.indexOf("\n", offset) + 1;
    return offset;
  }

  public synchronized int getLineEndOffset(int line) {
    int end = text.indexOf("\n", getLineStartOffset(line));
    return end < 0 ? text.length() : end;
  }

  public synchronized String getText(com.intellij.openapi.util.TextRange range) {
    return text.substring(range.getStartOffset(), range.getEndOffset());
  }

  public synchronized CharSequence getCharsSequence() {
    return text.toString();
  }

  public synchronized String getText() {
    return text.toString();
  }

  public synchronized int getTextLength() {
    return text.length();
  }

  public long getModificationStamp() {
    return stamp;
  }

  public void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  public void deleteString(int start, int end) {
    replaceString(start, end, "");
  }

  public void setText(CharSequence s) {
    replaceString(0, getTextLength(), s);
  }

  public void replaceText(CharSequence s, long modificationStamp) {
    setText(s);
    stamp = modificationStamp;
  }

  /**
   * Edits need no write action here, unlike the IDE, which asserts one.
   */
  public void replaceString(int start, int end, CharSequence s) {
    DocumentEvent event = new DocumentEvent(this, start);
    for (DocumentListener listener : listeners) listener.beforeDocumentChange(event);
    synchronized (this) {
      text.replace(start, end, s.toString());
      stamp++;
    }
    for (RangeMarker marker : myRangeMarkers) marker.documentChanged(start, end, s.length());
    for (DocumentListener listener : listeners) listener.documentChanged(event);
  }

  public void addDocumentListener(DocumentListener listener) {
    listeners.add(listener);
  }

  public void removeDocumentListener(DocumentListener listener) {
    listeners.remove(listener);
  }
}
