// Stand-in for the host IDE's gutter icon: only the members this code calls.
package com.intellij.openapi.editor.markup;

import com.intellij.codeInsight.daemon.GutterMark;
import com.intellij.openapi.actionSystem.ActionGroup;

import javax.swing.Icon;

public abstract class GutterIconRenderer implements GutterMark {
  public enum Alignment { LEFT, RIGHT, CENTER }

  public abstract Icon getIcon();

  public String getTooltipText() {
    return null;
  }

  public String getAccessibleName() {
    return null;
  }

  public ActionGroup getPopupMenuActions() {
    return null;
  }

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();
}
