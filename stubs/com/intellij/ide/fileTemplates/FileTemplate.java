// Stand-in for the host IDE's file templates: only the members this code calls.
package com.intellij.ide.fileTemplates;

/** A code template: its name and text. */
public final class FileTemplate {
  private final String myName;
  private final String myText;

  public FileTemplate(String name, String text) {
    myName = name;
    myText = text;
  }

  public String getName() {
    return myName;
  }

  public String getText() {
    return myText;
  }
}
