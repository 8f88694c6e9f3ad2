// Stand-in for the host IDE's action registry: only the members this code calls. Actions are read from the
// <actions> of the plugin descriptor and created on first use.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.extensions.PluginDescriptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(String id) {
    String className = PluginDescriptor.INSTANCE.getActions().stream()
      .filter(it -> id.equals(it.get("id"))).map(it -> it.get("class")).findFirst().orElse(null);
    if (className == null) return null;
    return myActions.computeIfAbsent(id, it -> {
      try {
        return (AnAction)Class.forName(className).getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create action " + id, e);
      }
    });
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return new ActionToolbar(place, group);
  }
}
