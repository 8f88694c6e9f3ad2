/*
 * Gives run tests a loopback HTTP server started once per class, and a way to run a .http file
 * through its run configuration up to the end. The handler records every request in received as
 * method, URI and body. It answers POST with its body wrapped in an `echo` object, and any other
 * method with "Hello". runConsole writes requests.http in the temp dir, fills the configuration's
 * settings and runs it. It asserts that the run ends within 30 seconds with exit code 0. run turns
 * the resulting console into its text.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.Executor
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.openapi.project.Project
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Files of requests run through their run configuration, as the host runs it, against a server on the loopback
 * interface that answers GET /hello and echoes the body of POST /echo.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class HttpRequestRunTestBase {
  /**
   * Bound in startServer, which must run before base or any run is used.
   */
  private lateinit var server: HttpServer
  /**
   * Filled from the server's threads and read by tests, hence a concurrent list. Entries are
   * trimmed, so a GET without a body reads as `GET /hello`.
   */
  protected val received = CopyOnWriteArrayList<String>()
  /**
   * Read on each use, since port 0 leaves the port to the system until the server binds.
   */
  protected val base get() = "http://127.0.0.1:${server.address.port}"

  @TempDir
  lateinit var dir: File

  @BeforeAll
  fun startServer() {
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
      val body = exchange.requestBody.readBytes().decodeToString()
      received += "${exchange.requestMethod} ${exchange.requestURI} $body".trim()
      // A POST body of `{"a": 1}` is answered with `{"echo": {"a": 1}}`, which is JSON only when
      // the body itself is.
      val answer = if (exchange.requestMethod == "POST") """{"echo": $body}""" else "Hello"
      exchange.responseHeaders.add("Content-Type", if (exchange.requestMethod == "POST") "application/json" else "text/plain")
      // The length is the byte count of the answer, so non-ASCII text is not cut short.
      exchange.sendResponseHeaders(200, answer.toByteArray().size.toLong())
      exchange.responseBody.use { it.write(answer.toByteArray()) }
    }
    server.start()
  }

  @AfterAll
  fun stopServer() = server.stop(0)

  /** Runs [fileText] as the host runs a .http file and returns its console once the run has ended. */
  protected fun runConsole(fileText: String, environment: String? = null,
                           configure: (HttpRequestRunConfiguration.Settings) -> Unit = {}): ExecutionConsole {
    // Clears the list at the start so it holds only this run's requests.
    received.clear()
    // The text is written as given, with no trimming of indentation.
    val file = File(dir, "requests.http").apply { writeText(fileText) }
    // The project is rooted at the temp dir, so the file and any env files written there belong to
    // it.
    val project = Project(dir.path)
    val configuration = HttpRequestRunConfigurationType.getInstance().configurationFactories[0]
      .createTemplateConfiguration(project) as HttpRequestRunConfiguration
    configuration.settings.filePath = file.path
    // The environment is set only when one is given. configure runs afterwards and can still
    // change any setting.
    environment?.let { configuration.settings.environment = it }
    configure(configuration.settings)
    // Fails on invalid settings before anything is run.
    configuration.checkConfiguration()
    val executor = Executor("Run")
    val result = configuration.getState(executor, ExecutionEnvironment())!!.execute(executor, object : ProgramRunner<Any> {})!!
    // The handler must be started explicitly, and waitFor returns false on timeout.
    result.processHandler.startNotify()
    assertTrue(result.processHandler.waitFor(30_000), "the run ends")
    // A non-zero exit code fails the run even when it ended in time.
    assertEquals(0, result.processHandler.exitCode)
    return result.executionConsole
  }

  /** Runs [fileText] as the host runs a .http file and returns what its console shows once the run has ended. */
  protected fun run(fileText: String, environment: String? = null, configure: (HttpRequestRunConfiguration.Settings) -> Unit = {}): String =
    when (val console = runConsole(fileText, environment, configure)) {
      is SMTRunnerConsoleView -> console.console.text
      is ConsoleViewWrapperBase -> (console.delegate as ConsoleViewImpl).text
      else -> error("unexpected console $console")
    }
}
