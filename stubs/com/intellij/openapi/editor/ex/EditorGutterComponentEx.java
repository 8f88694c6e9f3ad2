// Stand-in for the host IDE's editor gutter: only the members this code calls. The gutter paints nothing here.
package com.intellij.openapi.editor.ex;

public class EditorGutterComponentEx {
  public void setPaintBackground(boolean value) {
  }
}
