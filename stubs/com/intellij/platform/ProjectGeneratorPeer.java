// Stand-in for the host IDE's project generator peers: only the members this code calls.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;

public interface ProjectGeneratorPeer<T> {
  T getSettings();

  void buildUI(SettingsStep settingsStep);
}
