// Stand-in for the host IDE's JavaScript dialects: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** The dialect of an element is that of its file's extension. */
public final class DialectDetector {
  private static String extension(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    String name = file == null ? null : file.getName();
    return name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
  }

  public static boolean isJSX(PsiElement element) {
    String extension = extension(element);
    return extension.equals("jsx") || extension.equals("tsx") || extension.equals("js");
  }

  public static boolean isTypeScript(PsiElement element) {
    String extension = extension(element);
    return extension.equals("ts") || extension.equals("tsx");
  }

  public static boolean isJavaScript(PsiElement element) {
    return !isTypeScript(element);
  }

  public static DialectOptionHolder dialectOfElement(PsiElement element) {
    JSLanguageDialect dialect = languageDialectOfElement(element);
    return dialect == null ? null : dialect.getOptionHolder();
  }

  /**
   * The dialect comes from the file-name extension alone, so every file not named .ts or .tsx gets
   * JSX here, while the platform takes it from the file's language.
   */
  public static JSLanguageDialect languageDialectOfElement(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : JSLanguageDialect.forExtension(extension(element));
  }

  public static boolean hasFeature(PsiElement element, JSLanguageFeature feature) {
    DialectOptionHolder holder = dialectOfElement(element);
    return holder != null && holder.hasFeature(feature);
  }

  public static boolean isFlow(PsiElement element) {
    DialectOptionHolder holder = dialectOfElement(element);
    return holder != null && holder.isFlow;
  }

  public static boolean isES6(PsiElement element) {
    return true;
  }
}
