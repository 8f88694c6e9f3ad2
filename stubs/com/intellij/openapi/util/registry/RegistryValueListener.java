// Stand-in for the host IDE's listener of registry values: only the members this code calls.
package com.intellij.openapi.util.registry;

public interface RegistryValueListener {
  default void afterValueChanged(RegistryValue value) {
  }
}
