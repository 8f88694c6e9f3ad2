// Stand-in for the host IDE's notifications: only the members this code calls. A notification is printed.
package com.intellij.notification

import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  /**
   * Prints the type, title and content to standard output, unlike the platform, which shows the
   * notification in the IDE.
   */
  fun notify(project: Project?) {
    println("[$type] $title: $content")
  }
}

class NotificationGroup(val displayId: String) {
  fun createNotification(title: String, content: String, type: NotificationType): Notification = Notification(displayId, title, content, type)
}

class NotificationGroupManager {
  fun getNotificationGroup(groupId: String): NotificationGroup = NotificationGroup(groupId)

  companion object {
    private val instance = NotificationGroupManager()

    @JvmStatic
    fun getInstance(): NotificationGroupManager = instance
  }
}
