// Stand-in for the host IDE's unresolved reference error extension: only the members this code calls.
package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

public interface JSUnresolvedReferenceErrorUpdater {
  ExtensionPointName<JSUnresolvedReferenceErrorUpdater> EP_NAME = ExtensionPointName.create("JavaScript.unresolvedReferenceErrorUpdater");

  /** An unresolved-reference error: the fixes offered for it. */
  class ErrorInfo {
    private final List<Object> myFixes = new ArrayList<>();

    public void add(Object fix) {
      myFixes.add(fix);
    }

    public List<Object> getFixes() {
      return myFixes;
    }
  }

  void updateError(ErrorInfo info, JSReferenceExpression node, ResolveResult[] resolveResults, boolean isTypeContext);

  default void updateError(ErrorInfo info, JSXmlLiteralExpression node) {
  }
}
