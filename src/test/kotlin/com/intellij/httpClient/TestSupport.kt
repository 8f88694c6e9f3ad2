package com.intellij.httpClient

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** What [action] prints to standard output, where the stand-ins show popups, balloons and log lines. */
fun captureOutput(action: () -> Unit): String {
  // The print stream flushes automatically, so output written by the action is already in the
  // buffer when it is read.
  val output = ByteArrayOutputStream()
  val out = System.out
  System.setOut(PrintStream(output, true))
  try {
    action()
  }
  finally {
    // Standard output is restored even if the action throws, so later tests print normally.
    System.setOut(out)
  }
  return output.toString()
}

/** Waits up to [millis] for [condition] and answers whether it holds. */
fun waitUntil(millis: Long = 10_000, condition: () -> Boolean): Boolean {
  val deadline = System.currentTimeMillis() + millis
  // The condition is polled every 20 ms. The default wait is 10 000 ms.
  while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
  // The condition is checked once more after the deadline, so the answer reflects the latest state
  // rather than the last poll.
  return condition()
}

/** An action event whose data context holds [project] and [editor]. */
fun actionEvent(project: Project, editor: Editor? = null) =
  AnActionEvent(DataContext { mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.EDITOR.name to editor)[it] })
