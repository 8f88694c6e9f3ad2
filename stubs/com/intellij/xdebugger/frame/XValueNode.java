// Stand-in for the host IDE's debugger API (value nodes): only the members this code calls.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;

public interface XValueNode {
  void setPresentation(Icon icon, String type, String value, boolean hasChildren);

  void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator);

  boolean isObsolete();
}
