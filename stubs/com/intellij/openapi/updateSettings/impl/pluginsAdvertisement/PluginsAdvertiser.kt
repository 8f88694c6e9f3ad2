// Stand-in for the host IDE's plugin installer: only the members this code calls. Plugins cannot be installed here.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project

object PluginsAdvertiser {
  @JvmStatic
  fun installAndEnable(project: Project?, pluginIds: Set<PluginId>, onSuccess: Runnable) {
    // onSuccess is never run, as nothing gets installed.
    println("Plugins cannot be installed here: ${pluginIds.map { it.idString }}")
  }
}
