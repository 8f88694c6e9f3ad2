/*
 * Walks an authentication flow log in order, printing each entry to the tab holder's console
 * printer and collecting text ranges to fold, each paired with the label shown when folded. Every
 * range is built from tabHolder.getCurrentOffset() read before the matching text is printed, so
 * ranges line up with the printed text. Secret ranges returned by findSecrets go into the same
 * list. Once the loop ends, the list is handed to
 * HttpSingleRequestConsoleAuthLogTabHolderInitClosure1x2, which runs on the EDT.
 */
package com.intellij.httpClient.http.request.run.console.single

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.run.getFormattedFile
import com.intellij.json.JsonFileType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prints the authentication flow log entries into the console, collecting folding regions
 * that are applied on the EDT afterwards.
 */
internal class HttpSingleRequestConsoleAuthLogTabHolderInitClosure(
  private val authLog: List<AuthFlowLogEntry>,
  private val tabHolder: HttpSingleRequestConsoleAuthLogTabHolder
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Pairs of a console range and its folded label, added in the order the text is printed.
    val foldings = ArrayList<Pair<TextRange, String>>()
    for (logEntry in authLog) {
      when (logEntry) {
        is AuthFlowLogEntry.Browser.PageLoading -> {
          // The redirect flag only picks the header wording; the URL line below is the same either
          // way.
          val header = if (logEntry.redirect) {
            RestClientBundle.message("http.client.auth.log.redirecting.header")
          }
          else {
            RestClientBundle.message("http.client.auth.log.opening.header")
          }
          val message = RestClientBundle.message("http.client.auth.log.url.message", logEntry.url)
          tabHolder.messageWithHeader(foldings, logEntry, header, message, ConsoleViewContentType.NORMAL_OUTPUT)
        }
        is AuthFlowLogEntry.Browser.PageLoaded -> {
          val header = RestClientBundle.message("http.client.auth.log.page.loaded.header")
          val message = RestClientBundle.message("http.client.auth.log.page.loaded.message", logEntry.code, logEntry.url)
          tabHolder.messageWithHeader(foldings, logEntry, header, message, ConsoleViewContentType.NORMAL_OUTPUT)
        }
        is AuthFlowLogEntry.Browser.PageLoadingFailed -> {
          val header = RestClientBundle.message("http.client.auth.log.page.loading.error.header")
          // The URL line is always printed; the error line is appended on a new line only when a
          // cause is present.
          val message = buildString {
            append(RestClientBundle.message("http.client.auth.log.url.message", logEntry.url))
            if (logEntry.cause != null) {
              append("\n")
              append(RestClientBundle.message("http.client.auth.log.error", logEntry.cause))
            }
          }
          tabHolder.messageWithHeader(foldings, logEntry, header, message, ConsoleViewContentType.ERROR_OUTPUT)
        }
        is AuthFlowLogEntry.Browser.BrowserDeclined -> {
          val errorMessage = RestClientBundle.message("http.client.auth.log.browser.closed.message")
          // A declined browser gets no header and no folding; considerError changes only the
          // content type.
          val contentType = if (logEntry.considerError) ConsoleViewContentType.ERROR_OUTPUT else ConsoleViewContentType.NORMAL_OUTPUT
          tabHolder.printer.print(errorMessage, contentType)
        }
        is AuthFlowLogEntry.Browser.RedirectHandled -> {
          val header = RestClientBundle.message("http.client.auth.log.redirect.header")
          val message = RestClientBundle.message("http.client.auth.log.url.message", logEntry.redirectUrl)
          tabHolder.messageWithHeader(foldings, logEntry, header, message, ConsoleViewContentType.NORMAL_OUTPUT)
        }
        is AuthFlowLogEntry.Request.RequestSent -> {
          val text = HttpRequestPsiConverter.toPsiHttpRequest(logEntry.request).let {
            getFormattedFile(tabHolder.project, HttpRequestFileType.INSTANCE, it).text
          }
          // The offset is read before printing, so the range covers exactly the request text:
          // offset 120 with text length 40 gives 120..160.
          val offset = tabHolder.getCurrentOffset()
          val foldingText = RestClientBundle.message("http.client.auth.log.request.sent.header")
          foldings.add(TextRange(offset, offset + text.length) to foldingText)
          // findSecrets gets the same start offset as the request text, so its ranges sit in the
          // same console coordinates.
          foldings.addAll(tabHolder.findSecrets(logEntry, text, offset))
          tabHolder.printer.printAsFileType(text, HttpRequestFileType.INSTANCE)
        }
        is AuthFlowLogEntry.Request.ResponseReceived -> {
          val foldingStartOffset = tabHolder.getCurrentOffset()
          val shortHeader = RestClientBundle.message("http.client.auth.log.response.received.short.header")
          val longHeader = RestClientBundle.message("http.client.auth.log.response.received.long.header", logEntry.status) + "\n"

          // The long header is printed before the body and lies inside the folded region, which
          // shows the short header instead.
          tabHolder.printer.print(longHeader, ConsoleViewContentType.NORMAL_OUTPUT)

          // JSON bodies are reformatted and printed with JSON highlighting; any other body is
          // printed unchanged as system output.
          val body = if (HttpRequestHandlerUtil.isJsonMimeType(logEntry.mimeType)) {
            getFormattedFile(tabHolder.project, JsonFileType.INSTANCE, logEntry.response)
              .text.also { tabHolder.printer.printAsFileType(it, JsonFileType.INSTANCE) }
          }
          else {
            logEntry.response.also { tabHolder.printer.print(it, ConsoleViewContentType.SYSTEM_OUTPUT) }
          }

          // The region spans header and body: start 200, header length 30 and body length 50 give
          // 200..280.
          val region = TextRange(foldingStartOffset, foldingStartOffset + longHeader.length + body.length)
          foldings.add(region to shortHeader)
          // Secrets are searched only in the body, so the base offset skips the header: 230 in the
          // example above.
          foldings.addAll(tabHolder.findSecrets(logEntry, body, region.startOffset + longHeader.length))
        }
        is AuthFlowLogEntry.Log.Stage -> {
          tabHolder.printer.print(logEntry.title, ConsoleViewContentType.NORMAL_OUTPUT)
        }
        is AuthFlowLogEntry.Log.Error -> {
          tabHolder.printer.print(RestClientBundle.message("http.client.auth.log.error", logEntry.text), ConsoleViewContentType.LOG_ERROR_OUTPUT)
        }
      }
      // Every entry ends with a blank line, and no folding range covers it.
      tabHolder.printer.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT)
    }

    // All printing happens in the caller's context; only the handoff of the foldings switches to
    // the EDT.
    withContext(Dispatchers.EDT, HttpSingleRequestConsoleAuthLogTabHolderInitClosure1x2(tabHolder, foldings))
  }
}
