/*
 * Defines the REST client's icons as constants, each loaded once during class initialization
 * through the platform IconManager from resources of this class's class loader. Two constants also
 * name an alternate new-UI path, with an "expui" folder.
 */
package com.intellij.httpClient;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class RestClientIcons {
  @NotNull
  private static Icon load(@NotNull String path, int cacheKey, int flags) {
      return IconManager.getInstance().loadRasterizedIcon(
        path, RestClientIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * The alternate path comes first in this signature, but loadRasterizedIcon receives it after the
   * regular path.
   */
  @NotNull
  private static Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
      return IconManager.getInstance().loadRasterizedIcon(
        path, expUIPath, RestClientIcons.class.getClassLoader(), cacheKey, flags);
  }

  @NotNull public static final Icon Http_requests_filetype = load("com/intellij/ws/rest/client/icons/expui/httpRequestsFiletype.svg", "com/intellij/ws/rest/client/icons/http_requests_filetype.svg", -1259824764, 0);
  @NotNull public static final Icon Http_requests_run_configuration = load("com/intellij/ws/rest/client/icons/expui/httpRequestsRunConfiguration.svg", "com/intellij/ws/rest/client/icons/http_requests_run_configuration.svg", -1602616991, 0);
  @NotNull public static final Icon Request = load("com/intellij/ws/rest/client/icons/request.svg", -492885751, 0);
  /**
   * The only PNG here, and the only constant with a cache key of zero.
   */
  @NotNull public static final Icon Rest_client_icon_small = load("com/intellij/ws/rest/client/icons/rest_client_icon_small.png", 0, 0);
}
