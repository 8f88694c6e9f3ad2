// Stand-in for the host IDE's dialog base class: only the members this code calls.
// Nobody sits at the dialog: shown, it builds its panel, validates, and answers OK when validation passes.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.JButton
import javax.swing.JComponent

abstract class DialogWrapper(project: Project?) {
  var title: String = ""
  private var ok = false

  fun setOKButtonText(text: String) {}

  protected fun init() {
    createCenterPanel()
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected open fun doValidate(): ValidationInfo? = null

  protected open fun doOKAction() {
    ok = true
  }

  open fun getPreferredFocusedComponent(): JComponent? = null

  protected open fun getHelpId(): String? = null

  protected open fun setHelpTooltip(helpButton: JButton) {}

  /** Validation errors are printed and close the dialog as cancelled. */
  fun showAndGet(): Boolean {
    val error = doValidate()
    if (error != null) {
      println("[$title] ${error.message}")
      return false
    }
    doOKAction()
    return ok
  }
}
