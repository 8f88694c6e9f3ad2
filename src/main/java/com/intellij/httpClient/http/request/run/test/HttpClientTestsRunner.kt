/*
 * Runs HTTP client tests one after another and returns how many of them failed. Suite and per-test
 * start, failure and end events go to a result printer supplied by the helper service. When the
 * service or its printer is absent, reporting is skipped but the tests still run. Cancellation
 * stops the run at once and is never counted as a failure.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.httpClient.http.request.run.HttpClientTest
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.progress.checkCanceled
import kotlin.coroutines.cancellation.CancellationException

object HttpClientTestsRunner {
  private const val TESTS_SUITE = "Tests"

  suspend fun runTests(printer: HttpClientOutputPrinter, tests: List<HttpClientTest>) : Int {
    var failedTests = 0
    val testResultPrinter = HttpRequestExecutionHelperService.getInstance()?.provideTestResultPrinter()
    testResultPrinter?.printSuiteStart(printer, TESTS_SUITE, tests.size)
    tests.forEach { test ->
      checkCanceled()
      val testName = test.name
      testResultPrinter?.printTestStart(printer, testName, test.locationHint)
      val start = System.currentTimeMillis()
      // Stays 0 only if timing never completes, so the finally block always has a value to report.
      var spentTime = 0L
      try {
        test.run()
        spentTime = System.currentTimeMillis() - start
      }
      catch (error: CancellationException) {
        spentTime = System.currentTimeMillis() - start
        // The test end is still printed by the finally block, but the suite end is not, because
        // the exception propagates.
        throw error
      }
      catch (error: Throwable) {
        spentTime = System.currentTimeMillis() - start
        failedTests++
        val errorMessage = error.message ?: error::class.java.simpleName
        testResultPrinter?.printTestFailed(printer, testName, errorMessage)
      }
      finally {
        testResultPrinter?.printTestEnd(printer, testName, spentTime)
      }
    }
    testResultPrinter?.printSuiteEnd(printer, TESTS_SUITE)
    return failedTests
  }
}
