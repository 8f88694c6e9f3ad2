// Stand-in for the host IDE's PSI element icons: only the members this code calls.
package com.intellij.psi.impl;

import javax.swing.Icon;

public final class ElementBase {
  /** An icon with a visibility mark beside it; the stand-in keeps the first. */
  public static Icon buildRowIcon(Icon icon, Icon visibility) {
    return icon;
  }
}
