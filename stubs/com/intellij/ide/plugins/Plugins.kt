// Stand-in for the host IDE's plugin manager: only the members this code calls. The only plugin installed is the one
// of META-INF/plugin.xml; installing or enabling another one is not possible here and is reported.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project

class IdeaPluginDescriptor(val pluginId: PluginId, val isEnabled: Boolean)

object PluginManagerCore {
  private val installed = IdeaPluginDescriptor(PluginId.getId("com.intellij.restClient"), true)

  @JvmStatic
  fun getPlugin(id: PluginId): IdeaPluginDescriptor? = installed.takeIf { it.pluginId == id }
}

object PluginManagerConfigurable {
  @JvmStatic
  fun showPluginConfigurableAndEnable(project: Project?, descriptors: Set<IdeaPluginDescriptor>) {
    println("Plugins cannot be enabled here: ${descriptors.map { it.pluginId.idString }}")
  }
}
