// Stand-in for the host IDE's editor selection: only the members this code calls. Nothing is selected here.
package com.intellij.openapi.editor;

public class SelectionModel {
  public boolean hasSelection() {
    return false;
  }

  public void removeSelection() {
  }
}
