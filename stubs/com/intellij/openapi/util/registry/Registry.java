// Stand-in for the host IDE's registry of internal switches: only the members this code calls. A switch has the
// default value of its registryKey element in plugin.xml; any other switch is off.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.extensions.PluginDescriptor;

public final class Registry {
  public static boolean is(String key) {
    return PluginDescriptor.INSTANCE.extensions("com.intellij.registryKey").stream()
      .anyMatch(it -> key.equals(it.get("key")) && "true".equals(it.get("defaultValue")));
  }
}
