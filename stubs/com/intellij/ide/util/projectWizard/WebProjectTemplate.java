// Stand-in for the host IDE's project wizard: only the members this code calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;

import javax.swing.Icon;

public abstract class WebProjectTemplate<T> implements ProjectTemplate {
  public abstract ProjectGeneratorPeer<T> createPeer();

  public Icon getIcon() {
    return null;
  }

  public String getId() {
    return getName();
  }
}
