/*
 * Adjusts unresolved-reference errors in JSX code. Unresolved plain references are left unchanged.
 * An unresolved JSX tag with a simple name gets two quick fixes that create the missing component,
 * one as a function and one as a class.
 */
package com.intellij.react;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.validation.JSUnresolvedReferenceErrorUpdater;
import com.intellij.psi.ResolveResult;
import com.intellij.react.fix.ReactCreateComponentFix;
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase;

import org.jetbrains.annotations.NotNull;

public class ReactJSXReferenceErrorUpdater implements JSUnresolvedReferenceErrorUpdater {
  @Override
  public void updateError(@NotNull ErrorInfo info, @NotNull JSReferenceExpression node, ResolveResult @NotNull [] resolveResults, boolean isTypeContext) {
    //do nothing for unresolved variable in JSX file
  }

  @Override
  public void updateError(@NotNull ErrorInfo info, @NotNull JSXmlLiteralExpression node) {
    final String name = node.getName();
    // Tags without a name, and qualified names such as Foo.Bar, get no create-component fixes.
    if (name == null || name.contains(".")) return;
    // The function fix is added before the class fix.
    info.add(new ReactCreateComponentFix(node, ReactExtractComponentHandlerBase.ComponentType.Function));
    info.add(new ReactCreateComponentFix(node, ReactExtractComponentHandlerBase.ComponentType.Class));
  }
}
