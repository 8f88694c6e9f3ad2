// Stand-in for the host IDE's text attribute keys: only the members this code calls.
package com.intellij.openapi.editor.colors;

public final class TextAttributesKey {
  private final String myName;

  private TextAttributesKey(String name) {
    myName = name;
  }

  public static TextAttributesKey createTextAttributesKey(String name) {
    // A new key on each call here, where the platform keeps one key per name.
    return new TextAttributesKey(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
