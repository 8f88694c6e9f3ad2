// Stand-in for the host IDE's registry of internal switches: only the members this code calls. Every switch is off.
package com.intellij.openapi.util.registry;

public final class Registry {
  public static boolean is(String key) {
    return false;
  }
}
