// Stand-in for the host IDE's debugger API (values): only the members this code calls.
package com.intellij.xdebugger.frame;

import com.intellij.util.ThreeState;
import com.intellij.xdebugger.XExpression;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/**
 * Subclasses supply only computePresentation; each other method gives a fixed default, such as no
 * modifier and a null expression.
 */
public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(XValueNode node, XValuePlace place);

  public XValueModifier getModifier() {
    return null;
  }

  public void computeSourcePosition(XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }

  public void computeTypeSourcePosition(XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }

  public boolean canNavigateToSource() {
    return false;
  }

  public boolean canNavigateToTypeSource() {
    return false;
  }

  public ThreeState computeInlineDebuggerData(XInlineDebuggerDataCallback callback) {
    return ThreeState.UNSURE;
  }

  public Promise<XExpression> calculateEvaluationExpression() {
    AsyncPromise<XExpression> promise = new AsyncPromise<>();
    promise.setResult(null);
    return promise;
  }
}
