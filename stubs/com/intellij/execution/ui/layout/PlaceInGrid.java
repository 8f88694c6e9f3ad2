// Stand-in for the host IDE's places in a run tab's grid: only the members this code calls.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  left, center, right, bottom
}
