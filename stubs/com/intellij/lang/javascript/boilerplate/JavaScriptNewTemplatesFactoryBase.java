// Stand-in for the host IDE's JavaScript project templates: only the members this code calls.
package com.intellij.lang.javascript.boilerplate;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.platform.ProjectTemplate;

public abstract class JavaScriptNewTemplatesFactoryBase {
  public static final ExtensionPointName<JavaScriptNewTemplatesFactoryBase> EP_NAME = ExtensionPointName.create("com.intellij.projectTemplatesFactory");

  public abstract ProjectTemplate[] createTemplates(WizardContext context);
}
