// Stand-in for the host IDE's document over a text: only the members this code calls.
package com.intellij.openapi.editor;

public class Document {
  private final CharSequence text;

  public Document(CharSequence text) {
    this.text = text;
  }

  public int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset && i < text.length(); i++) if (text.charAt(i) == '\n') line++;
    return line;
  }
}
