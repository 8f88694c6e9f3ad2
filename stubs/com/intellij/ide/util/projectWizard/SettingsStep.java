// Stand-in for the host IDE's project wizard: only the members this code calls.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

import java.util.ArrayList;
import java.util.List;

/** A wizard step; the components added to it are kept in order. */
public class SettingsStep {
  private final List<JComponent> myComponents = new ArrayList<>();

  public void addSettingsComponent(JComponent component) {
    myComponents.add(component);
  }

  public List<JComponent> getComponents() {
    return myComponents;
  }
}
