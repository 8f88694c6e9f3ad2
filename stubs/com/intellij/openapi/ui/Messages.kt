// Stand-in for the host IDE's message dialogs: only the members this code calls. A message is printed.
// A password dialog reads the password from the console; without a console it is cancelled. A test answers in the
// user's place through testPasswordAnswer.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import org.jetbrains.annotations.TestOnly

object Messages {
  @JvmStatic
  fun showErrorDialog(project: Project?, message: String, title: String) = println("[error dialog] $title: $message")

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
