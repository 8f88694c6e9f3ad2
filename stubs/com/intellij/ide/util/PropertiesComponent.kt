// Stand-in for the host IDE's stored settings: only the members this code calls. Values live in memory, per project and for the application.
package com.intellij.ide.util

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class PropertiesComponent {
  private val values = ConcurrentHashMap<String, String>()

  fun getValue(name: String): String? = values[name]

  fun setValue(name: String, value: String?) {
    if (value == null) values.remove(name) else values[name] = value
  }

  fun setValue(name: String, value: Boolean) = setValue(name, value.toString())

  fun getBoolean(name: String): Boolean = values[name].toBoolean()

  fun getInt(name: String, defaultValue: Int): Int = values[name]?.toIntOrNull() ?: defaultValue

  /** Stores [value]; [defaultValue] is stored as no value. */
  fun setValue(name: String, value: Int, defaultValue: Int) = setValue(name, if (value == defaultValue) null else value.toString())

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PropertiesComponent = project.getService(PropertiesComponent::class.java)

    /** The application's settings. */
    @JvmStatic
    fun getInstance(): PropertiesComponent =
      com.intellij.openapi.application.ApplicationManager.getApplication().getService(PropertiesComponent::class.java)
  }
}
