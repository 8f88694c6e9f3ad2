// Stand-in for the host IDE's component that shows styled text: only the members this code calls.
package com.intellij.ui;

import javax.swing.Icon;

public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);

  void setIcon(Icon icon);

  void setToolTipText(String text);
}
