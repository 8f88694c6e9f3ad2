/*
 * Decides whether the HTTP client's what's-new notification should appear. An application-level
 * property stores the last dismissed version, and the check also needs whats-new.http in the
 * request collection folder. Dismissing stores CURRENT_VERSION and publishes false on TOPIC.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.HttpRequestCollectionProvider
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.messages.Topic

@Service
class HttpClientNotificationWhatsNewService {
  /**
   * The stored version defaults to 0. For example, a stored 4 with version 5 and the file present
   * gives true, while a stored 5 gives false.
   */
  fun isWhatsNewNeeded(): Boolean =
    PropertiesComponent.getInstance().getInt(PROPERTY_NAME, 0) < CURRENT_VERSION && hasWhatsNewFile()

  fun whatsNewIsNotNeededAnymore() {
    PropertiesComponent.getInstance().setValue(PROPERTY_NAME, CURRENT_VERSION, 0)
    // Subscribers to TOPIC on the application message bus learn that the panel is no longer
    // needed.
    ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).whatsNewStatusChanged(false)
  }

  interface Listener {
    fun whatsNewStatusChanged(newStatus: Boolean)
  }

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientNotificationWhatsNewService {
      return ApplicationManager.getApplication().getService(HttpClientNotificationWhatsNewService::class.java)
    }

    @JvmStatic
    internal val whatsNewNeededPropertyFactory: HttpClientWhatsNeededPropertyFactory
      @RequiresBackgroundThread
      get() = HttpClientWhatsNeededPropertyFactory()

    val TOPIC: Topic<Listener> = Topic("HTTP_CLIENT_NOTIFICATION_WHATS_NEW_SERVICE_TOPIC", Listener::class.java)
  }
}

private const val WHATS_NEW_FILE_NAME = "whats-new.http"
private const val CURRENT_VERSION = 5 // increase to trigger notification panel again
private const val PROPERTY_NAME = "http.client.last.whats.new.version"

private fun hasWhatsNewFile(): Boolean {
  // With no collection folder there can be no file, so the check fails.
  val collectionFolder = HttpRequestCollectionProvider.getCollectionFolder() ?: return false
  return collectionFolder.findChild(WHATS_NEW_FILE_NAME) != null
}
