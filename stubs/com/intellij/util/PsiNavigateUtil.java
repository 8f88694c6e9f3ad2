// Stand-in for the host IDE's navigation: only the members this code calls.
package com.intellij.util;

import com.intellij.psi.PsiElement;

/** There is no editor to move to: navigation does nothing. */
public final class PsiNavigateUtil {
  public static void navigate(PsiElement element) {
  }

  public static void navigate(PsiElement element, boolean requestFocus) {
  }
}
