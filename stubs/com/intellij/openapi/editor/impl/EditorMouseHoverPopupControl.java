// Stand-in for the host IDE's switch of editor hover popups: only the members this code calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.project.Project;

/** No editor shows hover popups here. */
public final class EditorMouseHoverPopupControl {
  public static void disablePopups(Project project) {
  }

  public static void enablePopups(Project project) {
  }
}
