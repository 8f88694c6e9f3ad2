// Stand-in for the host IDE's advanced settings: only the members this code calls.
// A setting's default comes from its <advancedSetting id default> element in META-INF/plugin.xml; set values replace it.
package com.intellij.openapi.options.advanced

import com.intellij.openapi.extensions.PluginDescriptor
import java.util.concurrent.ConcurrentHashMap

object AdvancedSettings {
  private val values = ConcurrentHashMap<String, String>()

  private fun get(id: String): String = values[id]
    ?: PluginDescriptor.extensions("com.intellij.advancedSetting").firstOrNull { it["id"] == id }?.get("default")
    ?: error("Unknown advanced setting $id")

  @JvmStatic
  fun getInt(id: String): Int = get(id).toInt()

  @JvmStatic
  fun getBoolean(id: String): Boolean = get(id).toBoolean()

  @JvmStatic
  fun setInt(id: String, value: Int) {
    values[id] = value.toString()
  }
}
