package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.testframework.sm.runner.ui.SMTestRunnerResultsForm
import com.intellij.execution.ui.ConsoleView

/** The test tree of a test-tree console and the console its output is shown in. */
class HttpClientTestViewInfo(val resultsViewer: SMTestRunnerResultsForm, val console: ConsoleView) {
  companion object {
    /**
     * Same as the constructor; from Java it is `Companion.create`.
     */
    fun create(resultsViewer: SMTestRunnerResultsForm, console: ConsoleView): HttpClientTestViewInfo = HttpClientTestViewInfo(resultsViewer, console)
  }
}
