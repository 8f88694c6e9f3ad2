package com.intellij.httpClient.http.request.run.console.single

import com.intellij.execution.ui.ConsoleView
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter

/** A console shown in a tab of a single request's view and the printer that prints to it. */
class HttpViewConsoleInfo(val view: ConsoleView, val printer: HttpResponseOutputAdapter)

/** The splitter of a single request's view: the console above, the input of a streaming request below. */
internal class MySplitter : com.intellij.ui.JBSplitter(true, 0.8f)
