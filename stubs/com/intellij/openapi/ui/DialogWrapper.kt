// Stand-in for the host IDE's dialog base class: only the members this code calls.
// Nobody sits at the dialog: shown, it builds its panel, validates, and answers OK when validation passes.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

abstract class DialogWrapper(project: Project?) {
  var title: String = ""
  private var ok = false
  val isOK: Boolean get() = ok
  var isShowing: Boolean = false
  val disposable: Disposable = object : Disposable { override fun dispose() {} }
  val contentPanel: JComponent = JPanel()

  /**
   * Ignored here; the platform relabels the OK button.
   */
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

  /** Shows the dialog; it answers as [showAndGet] does and is closed (disposed) with that answer. */
  fun show() {
    isShowing = true
    close(if (showAndGet()) OK_EXIT_CODE else CANCEL_EXIT_CODE)
  }

  fun close(exitCode: Int, isOk: Boolean = exitCode == OK_EXIT_CODE) {
    ok = isOk
    isShowing = false
    Disposer.dispose(disposable)
  }

  companion object {
    const val OK_EXIT_CODE: Int = 0
    const val CANCEL_EXIT_CODE: Int = 1
  }
}
