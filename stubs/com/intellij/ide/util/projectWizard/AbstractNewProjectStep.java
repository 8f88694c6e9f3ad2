// Stand-in for the host IDE's project wizard: only the members this code calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.extensions.ExtensionPointName;

public final class AbstractNewProjectStep {
  public static final ExtensionPointName<Object> EP_NAME = ExtensionPointName.create("com.intellij.directoryProjectGenerator");
}
