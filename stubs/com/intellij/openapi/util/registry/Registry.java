// Stand-in for the host IDE's registry of internal switches: only the members this code calls. A switch has the
// default value of its registryKey element in plugin.xml until it is set; any other switch is off.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.extensions.PluginDescriptor;

public final class Registry {
  private static final java.util.Map<String, RegistryValue> VALUES = new java.util.concurrent.ConcurrentHashMap<>();

  public static boolean is(String key) {
    // An unknown key reads as off here; the IDE throws instead.
    return get(key).asBoolean();
  }

  public static RegistryValue get(String key) {
    return VALUES.computeIfAbsent(key, k -> new RegistryValue(k, PluginDescriptor.INSTANCE.extensions("com.intellij.registryKey").stream()
      .anyMatch(it -> k.equals(it.get("key")) && "true".equals(it.get("defaultValue")))));
  }
}
