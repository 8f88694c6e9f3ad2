// Stand-in for the host IDE's switch of editor hover popups: only the members this code calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.project.Project;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class EditorMouseHoverPopupControl {
  private static final Set<Project> DISABLED = ConcurrentHashMap.newKeySet();

  public static void disablePopups(Project project) {
    DISABLED.add(project);
  }

  public static void enablePopups(Project project) {
    DISABLED.remove(project);
  }

  public static boolean arePopupsDisabled(Project project) {
    return DISABLED.contains(project);
  }
}
