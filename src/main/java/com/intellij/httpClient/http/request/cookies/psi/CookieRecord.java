package com.intellij.httpClient.http.request.cookies.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * One cookie line of the jar: its five fields (each possibly empty) and whatever follows the date.
 */
public interface CookieRecord extends PsiElement {
  /**
   * Never null: the parser builds every field node, even for an empty field.
   */
  @NotNull PsiElement getCookieDomain();

  @NotNull PsiElement getCookiePath();

  @NotNull PsiElement getCookieName();

  @NotNull PsiElement getCookieValue();

  @NotNull PsiElement getCookieDate();

  @NotNull PsiElement getRecordRest();
}
