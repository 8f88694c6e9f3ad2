// Stand-in for the host IDE's project wizard: only the members this code calls.
package com.intellij.ide.util.projectWizard;

public class WizardContext {
}
