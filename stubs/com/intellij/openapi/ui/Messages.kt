// Stand-in for the host IDE's message dialogs: only the members this code calls. A message is printed.
// A password dialog reads the password from the console; without a console it is cancelled. A test answers in the
// user's place through testPasswordAnswer.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import org.jetbrains.annotations.TestOnly

object Messages {
  @JvmStatic
  fun showErrorDialog(project: Project?, message: String, title: String) = println("[error dialog] $title: $message")

  @JvmStatic
  fun getQuestionIcon(): javax.swing.Icon? = null

  /** Prints the question; the dialog answers its initial value (none: cancelled). */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: javax.swing.Icon?, initialValue: String?, validator: InputValidatorEx?): String? {
    println("[input dialog] $title: $message")
    // The initial value is answered without asking anyone, while the IDE dialog waits for the user
    // to type.
    return initialValue
  }

  @TestOnly
  @JvmStatic
  var testPasswordAnswer: ((message: String) -> String?)? = null

  /** The password the user entered, or null when the dialog is cancelled. */
  @JvmStatic
  fun showPasswordDialog(message: String, title: String): String? {
    testPasswordAnswer?.let { return it(message) }
    return System.console()?.readPassword("%s: %s ", title, message)?.let { String(it) }
  }
}
