/*
 * Shows IDE balloon notifications for the HTTP client through one shared notification group, as
 * warnings or errors, attached to the given project or shown without one when it is null.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestNotifications {
  /**
   * The group is looked up once by its registered id when the class is initialised, and every
   * balloon from both methods goes through it.
   */
  private static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance()
    .getNotificationGroup("HTTP Client");

  public static void showWarningBalloon(@Nullable Project project, @NotNull @NlsContexts.NotificationTitle String title, @NotNull @NlsContexts.NotificationContent String text) {
    NOTIFICATION_GROUP.createNotification(title, text, NotificationType.WARNING).notify(project);
  }

  public static void showErrorBalloon(@Nullable Project project, @NotNull @NlsContexts.NotificationTitle String title, @NotNull @NlsContexts.NotificationContent String text) {
    NOTIFICATION_GROUP.createNotification(title, text, NotificationType.ERROR).notify(project);
  }
}
