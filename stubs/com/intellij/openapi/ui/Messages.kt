// Stand-in for the host IDE's message dialogs: only the members this code calls. A message is printed.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project

object Messages {
  @JvmStatic
  fun showErrorDialog(project: Project?, message: String, title: String) = println("[error dialog] $title: $message")
}
