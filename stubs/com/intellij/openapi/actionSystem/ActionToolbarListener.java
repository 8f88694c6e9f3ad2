// Stand-in for the host IDE's toolbar listener: only the members this code calls.
package com.intellij.openapi.actionSystem;

public interface ActionToolbarListener {
  void actionsUpdated();
}
