package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.properties.AtomicBooleanProperty

/** Makes properties that say whether the what's-new page is still to be seen, following the service's changes. */
internal class HttpClientWhatsNeededPropertyFactory {
  /**
   * Each call makes a new property, starting from the service's status at this moment.
   */
  fun create(parentDisposable: Disposable): AtomicBooleanProperty {
    val property = AtomicBooleanProperty(HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded())
    // The connection closes with parentDisposable, so the property stops following the service
    // once that is disposed.
    ApplicationManager.getApplication().messageBus.connect(parentDisposable).subscribe(
      HttpClientNotificationWhatsNewService.TOPIC,
      object : HttpClientNotificationWhatsNewService.Listener {
        // Every status published on TOPIC replaces the property's value.
        override fun whatsNewStatusChanged(newStatus: Boolean) = property.set(newStatus)
      })
    return property
  }
}
