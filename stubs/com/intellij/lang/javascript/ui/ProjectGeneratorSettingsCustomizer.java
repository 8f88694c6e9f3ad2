// Stand-in for the host IDE's JavaScript project wizard: only the members this code calls.
package com.intellij.lang.javascript.ui;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProjectGeneratorSettingsCustomizer {
  ExtensionPointName<ProjectGeneratorSettingsCustomizer> EP_NAME = ExtensionPointName.create("JavaScript.projectGeneratorSettingsCustomizer");

  boolean isApplicable(String generatorName);

  void addExtraFields(SettingsStep settingsStep);
}
