// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataImpl;
import com.intellij.psi.PsiElement;

/** A call: the callee is the first expression child, the arguments are those of the argument list child. */
public interface JSCallExpression extends JSExpression {
  default JSExpression getMethodExpression() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }

  /**
   * Same as getMethodExpression here; the real one can read the callee from the stub.
   */
  default JSExpression getStubSafeMethodExpression() {
    return getMethodExpression();
  }

  default JSArgumentList getArgumentList() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSArgumentList) return (JSArgumentList)child;
    }
    return null;
  }

  default JSExpression[] getArguments() {
    JSArgumentList list = getArgumentList();
    return list == null ? new JSExpression[0] : list.getArguments();
  }

  default boolean isRequireCall() {
    JSExpression method = getMethodExpression();
    return method instanceof JSReferenceExpression && "require".equals(((JSReferenceExpression)method).getReferenceName());
  }

  /** What the registered indexing handlers record for this call. */
  default JSElementIndexingData getIndexingData() {
    JSElementIndexingDataImpl data = new JSElementIndexingDataImpl();
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.EP_NAME.getExtensionList()) {
      handler.processCallExpression(this, data);
    }
    return data.isEmpty() ? null : data;
  }
}
