// Stand-in for the host IDE's registry of internal switches: only the members this code calls. Every switch is off
// until it is set.
package com.intellij.openapi.util.registry;

public final class Registry {
  private static final java.util.Map<String, RegistryValue> VALUES = new java.util.concurrent.ConcurrentHashMap<>();

  public static boolean is(String key) {
    return get(key).asBoolean();
  }

  public static RegistryValue get(String key) {
    return VALUES.computeIfAbsent(key, RegistryValue::new);
  }
}
