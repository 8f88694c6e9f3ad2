// Stand-in for the host IDE's JavaScript PSI factory: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.PsiElement;

/** Elements read from text by JSTextReader; null when the text is of another kind than asked. */
public final class JSPsiElementFactory {
  public static JSExpression createJSExpression(String text, PsiElement context) {
    return createJSExpression(text, context, JSExpression.class);
  }

  public static <T extends JSExpression> T createJSExpression(String text, PsiElement context, Class<T> aClass) {
    return JSChangeUtil.createExpressionPsiWithContext(text, context, aClass);
  }

  public static JSStatement createJSStatement(String text, PsiElement context) {
    return createJSStatement(text, context, JSStatement.class);
  }

  public static <T extends JSStatement> T createJSStatement(String text, PsiElement context, Class<T> aClass) {
    return createJSSourceElement(text, context, aClass);
  }

  public static <T extends PsiElement> T createJSSourceElement(String text, PsiElement context, Class<T> aClass) {
    return JSChangeUtil.inDummyFile(JSTextReader.statement(text.trim()), context, aClass);
  }

  /** A written type; `{...}` is an object type, anything else a type named by its text. */
  public static JSTypeDeclaration createTypeElement(String text, PsiElement context) {
    return JSChangeUtil.createTypeElement(text, context);
  }

  public static JSTypeDeclaration createTypeScriptType(String text, PsiElement context) {
    return JSChangeUtil.createTypeElement(text, context);
  }
}
