// Stand-in for the host IDE's JavaScript PSI visitors: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

/** Visits JavaScript elements by kind; each kind falls back to the more general one, and at last to visitElement. */
public abstract class JSElementVisitor extends PsiElementVisitor {
  /** Calls the visit method of the element's kind. */
  public void visitByKind(PsiElement element) {
    // Other expressions, such as literals, reach visitJSElement directly here, skipping
    // visitJSExpression, unlike the real visitor.
    if (element instanceof JSEmbeddedContent e) visitJSEmbeddedContent(e);
    else if (element instanceof JSReferenceExpression e) visitJSReferenceExpression(e);
    else if (element instanceof JSThisExpression e) visitJSThisExpression(e);
    else if (element instanceof JSCallExpression e) visitJSCallExpression(e);
    else if (element instanceof JSFunctionExpression e) visitJSFunctionExpression(e);
    else if (element instanceof JSElement e) visitJSElement(e);
    else visitElement(element);
  }

  public void visitJSElement(JSElement node) {
    visitElement(node);
  }

  public void visitJSExpression(JSExpression node) {
    visitJSElement(node);
  }

  public void visitJSEmbeddedContent(JSEmbeddedContent embeddedContent) {
    visitJSElement(embeddedContent);
  }

  public void visitJSReferenceExpression(JSReferenceExpression node) {
    visitJSExpression(node);
  }

  public void visitJSThisExpression(JSThisExpression node) {
    visitJSExpression(node);
  }

  public void visitJSCallExpression(JSCallExpression node) {
    visitJSExpression(node);
  }

  public void visitJSFunctionExpression(JSFunctionExpression node) {
    visitJSExpression(node);
  }
}
