// Stand-in for the host IDE's scrolling of an editor: only the members this code calls.
package com.intellij.openapi.editor;

import java.awt.Rectangle;

public class ScrollingModel {
  public Rectangle getVisibleArea() {
    // Always empty here, where the platform gives the part of the editor in view.
    return new Rectangle();
  }
}
