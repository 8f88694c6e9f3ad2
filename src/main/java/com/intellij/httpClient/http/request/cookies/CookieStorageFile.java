/*
 * Represents a parsed cookie storage file in the PSI tree: the constructor binds the view provider
 * to CookieLanguage, and the file reports CookieStorageFileType as its type.
 */
package com.intellij.httpClient.http.request.cookies;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

final class CookieStorageFile extends PsiFileBase {
  CookieStorageFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, CookieLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return CookieStorageFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "Cookie Storage File";
  }

  @Override
  public Icon getIcon(int flags) {
    // Adds nothing to the inherited icon lookup; it only delegates to the superclass.
    return super.getIcon(flags);
  }
}
