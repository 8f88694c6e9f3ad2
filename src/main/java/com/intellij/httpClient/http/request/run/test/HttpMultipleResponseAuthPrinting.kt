/*
 * Renders an authentication flow log in an HTTP response console as a test suite.
 * printAuthLogAsTests wraps the entries in a suite start and end sized to the log. For each entry
 * it opens a test named by a header, prints text colored by the entry's kind, then prints a
 * newline and ends the test. URL, request and response text passes through hideSecrets first,
 * which masks each of the entry's secret values. Requests and JSON responses are formatted
 * synchronously through the project before masking.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.run.getFormattedFileSync
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter
import com.intellij.json.JsonFileType
import com.intellij.openapi.project.Project

/**
 * The pointer is resolved with get() at both suite start and suite end, so both use the same
 * title.
 */
private val authSuite = RestClientBundle.messagePointer("http.client.auth.auth.tests.section.title")
/**
 * Prints the log as test framework entries, one test per log entry
 */
internal fun printAuthLogAsTests(project: Project, printer: HttpResponseOutputAdapter, log: List<AuthFlowLogEntry>) {
  // The suite is announced with log.size as its test count, and each branch below opens exactly
  // one test per entry to match it.
  HttpClientTestUtil.printSuiteStart(printer, authSuite.get(), log.size)
  for (logEntry in log) {
    // Every branch sets id, and the same id names both printStart and printEnd, so the end closes
    // the test that branch opened.
    var id = ""
    when (logEntry) {
      is AuthFlowLogEntry.Browser.BrowserDeclined -> {
        id = RestClientBundle.message("http.client.auth.log.browser.closed.message")
        printer.printStart(id)
        // considerError decides whether a closed browser shows as error output or as normal
        // output.
        val color = if (logEntry.considerError) ConsoleViewContentType.ERROR_OUTPUT else ConsoleViewContentType.NORMAL_OUTPUT
        printer.print(id, color)
      }
      is AuthFlowLogEntry.Browser.PageLoaded -> {
        id = RestClientBundle.message("http.client.auth.log.page.loaded.header")
        val text = id + "\n" + RestClientBundle.message("http.client.auth.log.page.loaded.message", logEntry.code, logEntry.url)
        printer.printStart(id)
        printer.print(hideSecrets(text, logEntry), ConsoleViewContentType.NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.PageLoading -> {
        id = if (logEntry.redirect) {
          RestClientBundle.message("http.client.auth.log.redirecting.header")
        }
        else {
          RestClientBundle.message("http.client.auth.log.opening.header")
        }
        val text = id + "\n" + RestClientBundle.message("http.client.auth.log.url.message", logEntry.url)
        printer.printStart(id)
        printer.print(hideSecrets(text, logEntry), ConsoleViewContentType.NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.PageLoadingFailed -> {
        id = RestClientBundle.message("http.client.auth.log.page.loading.error.header")
        val text = buildString {
          append(id).append("\n")
          append(RestClientBundle.message("http.client.auth.log.url.message", logEntry.url))
          if (logEntry.cause != null) {
            append("\n")
            append(RestClientBundle.message("http.client.auth.log.error", logEntry.cause))
          }
        }
        printer.printStart(id)
        printer.print(hideSecrets(text, logEntry), ConsoleViewContentType.ERROR_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.RedirectHandled -> {
        id = RestClientBundle.message("http.client.auth.log.redirect.header")
        val text = id + "\n" + RestClientBundle.message("http.client.auth.log.url.message", logEntry.redirectUrl)
        printer.printStart(id)
        printer.print(hideSecrets(text, logEntry), ConsoleViewContentType.NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Log.Error -> {
        id = RestClientBundle.message("http.client.auth.log.just.error")
        printer.printStart(id)
        // Unlike the browser and request branches, error text is printed without hideSecrets.
        printer.print(RestClientBundle.message("http.client.auth.log.error", logEntry.text), ConsoleViewContentType.ERROR_OUTPUT)
      }
      is AuthFlowLogEntry.Log.Stage -> {
        id = logEntry.title
        printer.printStart(id)
        printer.print(id, ConsoleViewContentType.NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Request.RequestSent -> {
        id = RestClientBundle.message("http.client.auth.log.request.sent.header")
        val requestText = HttpRequestPsiConverter.toPsiHttpRequest(logEntry.request)
        // The request is turned into request-file text and formatted synchronously, and the
        // double-bang assumes the formatted file has text.
        val formattedRequest = getFormattedFileSync(project, HttpRequestFileType.INSTANCE, requestText).text!!
        printer.printStart(id)
        printer.print(hideSecrets(formattedRequest, logEntry), ConsoleViewContentType.SYSTEM_OUTPUT)
      }
      is AuthFlowLogEntry.Request.ResponseReceived -> {
        id = RestClientBundle.message("http.client.auth.log.response.received.short.header")
        printer.printStart(id)
        printer.print(RestClientBundle.message("http.client.auth.log.response.received.long.header", logEntry.status) + "\n", ConsoleViewContentType.NORMAL_OUTPUT)
        // Only JSON mime types are reformatted. Other bodies are masked and printed as received,
        // while the status header line above is printed unmasked.
        if (HttpRequestHandlerUtil.isJsonMimeType(logEntry.mimeType)) {
          val formatted = getFormattedFileSync(project, JsonFileType.INSTANCE, logEntry.response)
          printer.print(hideSecrets(formatted.text!!, logEntry), ConsoleViewContentType.SYSTEM_OUTPUT)
        }
        else {
          printer.print(hideSecrets(logEntry.response, logEntry), ConsoleViewContentType.SYSTEM_OUTPUT)
        }
      }
    }
    // The trailing newline ends each test's output, and printEnd is passed 0 for every entry.
    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
    printer.printEnd(id, 0)
  }
  HttpClientTestUtil.printSuiteEnd(printer, authSuite.get())
}

/**
 * Replaces every occurrence of each non-empty secret value with its name between double asterisks,
 * scanning left to right. For secrets {token: "abc"}, the text "x=abc&y=abc" becomes
 * "x=**token**&y=**token**". Later secrets are searched in text already masked by earlier ones.
 */
private fun hideSecrets(text: String, entry: AuthFlowLogEntry): String {
  // With no secrets, the original string is returned without copying.
  if (entry.secrets.isEmpty()) return text
  val buffer = StringBuilder(text)
  for ((name, value) in entry.secrets) {
    // Empty values are skipped because indexOf of an empty string matches at every position and
    // would never return -1.
    if (value.isNotEmpty()) {
      var index = 0
      do {
        index = buffer.indexOf(value, index)
        if (index != -1) {
          val replacement = "**" + name + "**"
          buffer.replace(index, index + value.length, replacement)
          // Resuming after the inserted text means a name that contains its own value is not
          // matched again, which would otherwise loop forever.
          index += replacement.length
        }
      }
      while (index != -1)
    }
  }
  return buffer.toString()
}
