// Stand-in for the host IDE's registry values: only the members this code calls. Setting a value tells the
// registered registryValueListener extensions.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.extensions.ExtensionPointName;

public final class RegistryValue {
  private static final ExtensionPointName<RegistryValueListener> LISTENERS = ExtensionPointName.create("com.intellij.registryValueListener");

  private final String myKey;
  private volatile String myValue = "false";

  RegistryValue(String key) {
    myKey = key;
  }

  public String getKey() {
    return myKey;
  }

  public boolean asBoolean() {
    return Boolean.parseBoolean(myValue);
  }

  public void setValue(boolean value) {
    myValue = String.valueOf(value);
    for (RegistryValueListener listener : LISTENERS.getExtensionList()) listener.afterValueChanged(this);
  }
}
