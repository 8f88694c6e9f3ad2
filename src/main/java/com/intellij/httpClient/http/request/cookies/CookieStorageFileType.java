/*
 * Defines cookie storage as a language file type for files with the cookies extension, pairing it
 * with CookieLanguage and reusing the HTTP request file icon.
 */
package com.intellij.httpClient.http.request.cookies;

import com.intellij.httpClient.RestClientIcons;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

final class CookieStorageFileType extends LanguageFileType {

  /**
   * Single shared instance, since the constructor is private; CookieStorageFile returns this
   * object from getFileType.
   */
  public static final CookieStorageFileType INSTANCE = new CookieStorageFileType();

  private CookieStorageFileType() {
    super(CookieLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    // Fixed, unlocalized name, whereas the user-facing description comes from the message bundle.
    return "Cookie storage file";
  }

  @Override
  public @NotNull String getDescription() {
    return RestClientBundle.message("filetype.http.request.cookie.jar.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "cookies";
  }

  @Override
  public Icon getIcon() {
    return RestClientIcons.Http_requests_filetype;
  }
}
