/*
 * Adds a deprecation warning pane to the new-project settings step, only for the generator named
 * exactly "React".
 */
package com.intellij.react

import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.ui.ProjectGeneratorSettingsCustomizer
import com.intellij.ui.BrowserHyperlinkListener
import com.intellij.util.ui.SwingHelper
import com.intellij.util.ui.UIUtil

import javax.swing.JEditorPane

/**
 * Customizes the settings step by adding an extra field.
 */
open class ReactProjectGeneratorSettingsCustomizer : ProjectGeneratorSettingsCustomizer {
  override fun isApplicable(generatorName: String): Boolean {
    return "React" == generatorName
  }

  override fun addExtraFields(settingsStep: SettingsStep) {
    // The pane uses the panel background and the error foreground colour, so the message reads as
    // a warning.
    val custom = SwingHelper.createHtmlViewer(
      true, null, UIUtil.getPanelBackground(),
      UIUtil.getErrorForeground()
    )
    custom.setText(JavaScriptBundle.message("create.react.app.warning.deprecated"))
    addHyperLinkListener(custom, settingsStep)

    settingsStep.addSettingsComponent(custom)
  }

  /**
   * Open for subclasses to route link clicks elsewhere; by default links open in the browser.
   */
  protected open fun addHyperLinkListener(custom: JEditorPane, settingsStep: SettingsStep) {
    custom.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE)
  }
}
