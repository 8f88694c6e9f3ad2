/*
 * Each public method writes one TeamCity service-message event through printEvent. printEvent
 * joins the attributes in the order given, escapes their values and prints the message as normal
 * output.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter

/**
 * Prints the test events a test-tree console reads from the output of a run: suites for requests and runs, tests for
 * their steps.
 */
object HttpClientTestUtil {
  @JvmStatic
  @JvmOverloads
  fun printSuiteStart(printer: HttpClientOutputPrinter, name: String, size: Int, locationHint: String? = null) {
    // A `testCount` event comes before the suite start and carries the number of tests.
    printEvent(printer, "testCount", "count" to size.toString())
    printEvent(printer, "testSuiteStarted", "name" to name, "locationHint" to locationHint)
  }

  @JvmStatic
  fun printSuiteEnd(printer: HttpClientOutputPrinter, name: String) = printEvent(printer, "testSuiteFinished", "name" to name)

  @JvmStatic
  fun printTestStart(printer: HttpClientOutputPrinter, name: String, locationHint: String?) =
    printEvent(printer, "testStarted", "name" to name, "locationHint" to locationHint)

  @JvmStatic
  fun printTestFailed(printer: HttpClientOutputPrinter, name: String, message: String) =
    printEvent(printer, "testFailed", "name" to name, "message" to message)

  @JvmStatic
  fun printTestEnd(printer: HttpClientOutputPrinter, name: String, durationMs: Long) =
    printEvent(printer, "testFinished", "name" to name, "duration" to durationMs.toString())

  @JvmStatic
  fun printTestIgnored(printer: HttpClientOutputPrinter, name: String, message: String?) =
    printEvent(printer, "testIgnored", "name" to name, "message" to message.orEmpty())

  private fun printEvent(printer: HttpClientOutputPrinter, event: String, vararg attributes: Pair<String, String?>) {
    // Attributes with a null value are left out: a null locationHint gives
    // `##teamcity[testSuiteStarted name='x']`.
    val text = attributes.filter { it.second != null }.joinToString("") { (key, value) -> " $key='${escape(value!!)}'" }
    // The newlines around the message put it on a line of its own, even after output that did not
    // end its line.
    printer.print("\n##teamcity[$event$text]\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
  }

  /**
   * `|`, quote and brackets get a `|` prefix, and line breaks become `|n` and `|r`, so `it's`
   * becomes `it|'s`.
   */
  private fun escape(value: String): String = buildString {
    for (c in value) {
      when (c) {
        '|', '\'', '[', ']' -> append('|').append(c)
        '\n' -> append("|n")
        '\r' -> append("|r")
        else -> append(c)
      }
    }
  }
}
