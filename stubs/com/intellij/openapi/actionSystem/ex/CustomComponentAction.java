// Stand-in for the host IDE's actions with their own toolbar component: only the members this code calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public interface CustomComponentAction {
  Key<JComponent> COMPONENT_KEY = Key.create("customComponent");

  JComponent createCustomComponent(Presentation presentation, String place);
}
