// Stand-in for the host IDE's registry change events: only the members this code calls. Setting a switch tells the
// subscribers of TOPIC.
package com.intellij.openapi.util.registry

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

class RegistryValue(val key: String, @Volatile private var value: Boolean = false) {
  fun asBoolean(): Boolean = value

  fun setValue(value: Boolean) {
    this.value = value
    ApplicationManager.getApplication().messageBus.syncPublisher(RegistryManager.TOPIC).afterValueChanged(this)
  }
}

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}

object RegistryManager {
  @JvmField
  val TOPIC: Topic<RegistryValueListener> = Topic("registry changes", RegistryValueListener::class.java)
}
