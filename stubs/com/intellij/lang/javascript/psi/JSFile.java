// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

import java.util.Map;

public interface JSFile extends PsiFile, JSElement, JSExecutionScope {
  @Override
  String getName();

  /** The file's pragmas: `"use client"` directives and `@jsx` comment values. */
  Map<String, Object> getPragmaFlags();

  boolean isCommonJSModule();

  boolean hasJSXSyntax();
}
