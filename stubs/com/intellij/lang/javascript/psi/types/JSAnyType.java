// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

public class JSAnyType extends JSTypeBaseImpl {
  private JSAnyType(JSTypeSource source) {
    super(source);
  }

  public static JSAnyType get(com.intellij.psi.PsiElement context) {
    return new JSAnyType(JSTypeSourceFactory.createTypeSource(context, false));
  }

  public static JSAnyType get(JSTypeSource source) {
    return new JSAnyType(source);
  }

  @Override
  public String getTypeText() {
    return "any";
  }
}
