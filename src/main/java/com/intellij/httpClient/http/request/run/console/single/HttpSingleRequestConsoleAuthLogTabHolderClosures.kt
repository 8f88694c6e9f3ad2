package com.intellij.httpClient.http.request.run.console.single

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

/** The console of the authorization log tab. */
internal class HttpSingleRequestConsoleAuthLogTabHolderConsoleClosure(project: Project) : ConsoleViewImpl(project, true)

/** Prints to the console of the authorization log tab. */
internal class HttpSingleRequestConsoleAuthLogTabHolderPrinterClosure(
  private val holder: HttpSingleRequestConsoleAuthLogTabHolder,
  private val console: HttpSingleRequestConsoleAuthLogTabHolderConsoleClosure,
) {
  /**
   * The console defers printed text; it becomes part of the document only once flushed.
   */
  fun print(text: String, contentType: ConsoleViewContentType) = console.print(text, contentType)

  /** Prints [text] written in [fileType]. */
  fun printAsFileType(text: String, fileType: FileType) = console.print(text, ConsoleViewContentType.NORMAL_OUTPUT)

  /** Makes what was printed so far part of the console's document. */
  fun flush() = console.flushDeferredText()
}
