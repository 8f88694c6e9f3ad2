// Stand-in for the host IDE's debugger API (value modifiers): only the members this code calls.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XExpression;

public abstract class XValueModifier {
  public abstract void setValue(XExpression expression, XModificationCallback callback);

  public void calculateInitialValueEditorText(XInitialValueCallback callback) {
    callback.setValue(null);
  }

  public interface XModificationCallback {
    void valueModified();

    void errorOccurred(String errorMessage);
  }

  public interface XInitialValueCallback {
    void setValue(String initialValue);
  }
}
