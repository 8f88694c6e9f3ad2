/*
 * Gives a cookie record line access to its field nodes by finding the first child of each field
 * type. parseLine marks all five fields and RECORD_REST in every COOKIE_RECORD, even when they are
 * empty, so each lookup finds its node; a missing one would make requireNonNull throw a
 * NullPointerException.
 */
package com.intellij.httpClient.http.request.cookies.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.cookies.psi.CookieElementTypes;
import com.intellij.httpClient.http.request.cookies.psi.CookieRecord;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CookieRecordImpl extends ASTWrapperPsiElement implements CookieRecord {
  public CookieRecordImpl(@NotNull ASTNode node) {
    super(node);
  }

  private @NotNull PsiElement child(@NotNull IElementType type) {
    return Objects.requireNonNull(getNode().findChildByType(type)).getPsi();
  }

  @Override
  public @NotNull PsiElement getCookieDomain() {
    return child(CookieElementTypes.COOKIE_DOMAIN);
  }

  @Override
  public @NotNull PsiElement getCookiePath() {
    return child(CookieElementTypes.COOKIE_PATH);
  }

  @Override
  public @NotNull PsiElement getCookieName() {
    return child(CookieElementTypes.COOKIE_NAME);
  }

  @Override
  public @NotNull PsiElement getCookieValue() {
    return child(CookieElementTypes.COOKIE_VALUE);
  }

  @Override
  public @NotNull PsiElement getCookieDate() {
    return child(CookieElementTypes.COOKIE_DATE);
  }

  @Override
  public @NotNull PsiElement getRecordRest() {
    return child(CookieElementTypes.RECORD_REST);
  }
}
