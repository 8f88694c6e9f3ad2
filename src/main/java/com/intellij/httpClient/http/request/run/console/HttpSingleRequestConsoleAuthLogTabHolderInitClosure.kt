/*
 * Renders authentication flow log entries into a console in list order, picking plain, error or
 * file-type formatted output for each entry type. Request and response entries also record their
 * console text ranges, with short titles, plus any secret ranges the holder finds, in a local
 * list. That list is only handed on, together with the holder, after the whole log has been
 * printed.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.run.HttpRequestResponsePresentationHelper
import com.intellij.json.JsonFileType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import kotlin.text.append

/**
 * Prints the authentication flow log to the console, collecting foldings for requests, responses and secrets,
 * which are applied on the EDT once everything is printed.
 */
internal class HttpSingleRequestConsoleAuthLogTabHolderInitClosure(
  private val authLog: List<AuthFlowLogEntry>,
  private val holder: HttpSingleRequestConsoleAuthLogTabHolder,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Each pair is a console text range and its title. Ranges are absolute console offsets, read
    // from holder.getCurrentOffset() before the matching text is printed.
    val foldings = mutableListOf<Pair<TextRange, @Nls String>>()

    fun info(message: @Nls String) {
      holder.printer.print(message, ConsoleViewContentType.NORMAL_OUTPUT)
    }

    fun error(message: @Nls String) {
      holder.printer.print(message, ConsoleViewContentType.ERROR_OUTPUT)
    }

    for (session in authLog) {
      when (session) {
        is AuthFlowLogEntry.Browser.BrowserDeclined -> {
          // The message is the same either way; considerError only chooses error or normal output
          // styling.
          if (session.considerError) {
            error(RestClientBundle.message("http.client.auth.log.browser.closed.message"))
          }
          else {
            info(RestClientBundle.message("http.client.auth.log.browser.closed.message"))
          }
        }
        is AuthFlowLogEntry.Browser.PageLoaded -> {
          holder.messageWithHeader(foldings, session,
                                   RestClientBundle.message("http.client.auth.log.page.loaded.header"),
                                   RestClientBundle.message("http.client.auth.log.page.loaded.message", session.code, session.url),
                                   ConsoleViewContentType.NORMAL_OUTPUT)
        }
        is AuthFlowLogEntry.Browser.PageLoadingFailed -> {
          val header = RestClientBundle.message("http.client.auth.log.page.loading.error.header")
          val message = buildString {
            append(RestClientBundle.message("http.client.auth.log.url.message", session.url))
            // The error line is appended only when a cause exists, so a failure without one prints
            // just the URL line.
            if (session.cause != null) {
              append("\n", RestClientBundle.message("http.client.auth.log.error", session.cause))
            }
          }
          holder.messageWithHeader(foldings, session, header, message, ConsoleViewContentType.ERROR_OUTPUT)
        }
        is AuthFlowLogEntry.Browser.RedirectHandled -> {
          holder.messageWithHeader(foldings, session,
                                   RestClientBundle.message("http.client.auth.log.redirect.header"),
                                   RestClientBundle.message("http.client.auth.log.url.message", session.redirectUrl),
                                   ConsoleViewContentType.NORMAL_OUTPUT)
        }
        is AuthFlowLogEntry.Browser.PageLoading -> {
          // The redirect flag only picks the header text; the URL body is printed the same way in
          // both cases.
          val consent = if (session.redirect)
            RestClientBundle.message("http.client.auth.log.redirecting.header")
          else
            RestClientBundle.message("http.client.auth.log.opening.header")

          holder.messageWithHeader(foldings, session, consent,
                                   RestClientBundle.message("http.client.auth.log.url.message", session.url),
                                   ConsoleViewContentType.NORMAL_OUTPUT)
        }
        is AuthFlowLogEntry.Log.Error -> {
          holder.printer.print(RestClientBundle.message("http.client.auth.log.error", session.text),
                               ConsoleViewContentType.LOG_ERROR_OUTPUT)
        }
        is AuthFlowLogEntry.Log.Stage -> {
          info(session.title)
        }
        is AuthFlowLogEntry.Request.RequestSent -> {
          // The request is converted to PSI and reformatted as HTTP request text, and that same
          // string is both printed and measured, so the fold length matches the printed text.
          val fileContents = HttpRequestPsiConverter.toPsiHttpRequest(session.request)
          val formattedHttpText = HttpRequestResponsePresentationHelper.getFormattedFile(holder.project, HttpRequestFileType.INSTANCE, fileContents).text
          // The offset is read before printing so the fold starts at the request's first
          // character: an offset of 100 and 40 characters of text give the range 100..140. Secrets
          // are searched in the same text from the same base offset.
          val offset = holder.getCurrentOffset()

          foldings.add(TextRange(offset, offset + formattedHttpText.length) to
                         RestClientBundle.message("http.client.auth.log.request.sent.header"))
          foldings.addAll(holder.findSecrets(session, formattedHttpText, offset))
          holder.printer.printAsFileType(formattedHttpText, HttpRequestFileType.INSTANCE)
        }
        is AuthFlowLogEntry.Request.ResponseReceived -> {
          val startingOffset = holder.getCurrentOffset()

          // The trailing newline is part of headerText, so its length counts toward both the
          // folded range and the body's base offset.
          val headerText = "${RestClientBundle.message("http.client.auth.log.response.received.long.header", session.status)}\n"
          info(headerText)
          // JSON bodies are reformatted and printed with JSON highlighting, and any other MIME
          // type is printed raw. In both cases body holds exactly what was printed, so the range
          // length below is correct.
          val body = if (HttpRequestHandlerUtil.isJsonMimeType(session.mimeType)) {
            val text = HttpRequestResponsePresentationHelper.getFormattedFile(holder.project, JsonFileType.INSTANCE, session.response).text
            holder.printer.printAsFileType(text, JsonFileType.INSTANCE)
            text
          }
          else {
            holder.printer.print(session.response, ConsoleViewContentType.SYSTEM_OUTPUT)
            session.response
          }
          // The fold covers header plus body. A start of 200 with a 21-character header and a
          // 50-character body gives 200..271, and secrets are located from 221.
          foldings.add(TextRange(startingOffset, startingOffset + headerText.length + body.length) to
                         RestClientBundle.message("http.client.auth.log.response.received.short.header"))
          foldings.addAll(holder.findSecrets(session, body, startingOffset + headerText.length))
        }
      }
      // Two newlines follow every entry, including the last one.
      info("\n\n")
    }
    // Switches to the EDT dispatcher once, after all entries are printed, and suspends until the
    // closure built from the holder and the collected foldings completes.
    withContext(Dispatchers.EDT, HttpSingleRequestConsoleAuthLogTabHolderInitClosure1x2(holder, foldings))
  }
}
