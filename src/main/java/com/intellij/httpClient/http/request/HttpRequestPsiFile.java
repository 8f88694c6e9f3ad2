/*
 * The root PSI element of an HTTP request file, created by the parser definition's createFile. It
 * always reports HttpRequestFileType, whatever file the view provider holds.
 */
package com.intellij.httpClient.http.request;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public class HttpRequestPsiFile extends PsiFileBase {
  public HttpRequestPsiFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, HttpRequestLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return HttpRequestFileType.INSTANCE;
  }
}
