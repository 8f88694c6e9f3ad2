// Stand-in for the host IDE's extension point listener: only the members this code calls.
package com.intellij.openapi.extensions

interface ExtensionPointListener<T> {
  fun extensionAdded(extension: T, pluginDescriptor: PluginDescriptor) {}

  fun extensionRemoved(extension: T, pluginDescriptor: PluginDescriptor) {}
}
