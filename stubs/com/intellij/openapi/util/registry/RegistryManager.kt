// Stand-in for the host IDE's registry change events: only the members this code calls. Switches never change here.
package com.intellij.openapi.util.registry

import com.intellij.util.messages.Topic

class RegistryValue(val key: String)

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}

object RegistryManager {
  @JvmField
  val TOPIC: Topic<RegistryValueListener> = Topic("registry changes", RegistryValueListener::class.java)
}
