package com.intellij.httpClient.examples.server

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import org.jetbrains.ide.BuiltInServerManager

/**
 * Gates the examples server on the built-in web server: its handlers answer only for a while after a run has scheduled
 * an example request.
 */
@Service
class HttpClientExampleServerManager {
  @Volatile
  private var scheduledAt: Long = 0

  fun scheduleRequest() {
    scheduledAt = System.currentTimeMillis()
  }

  /**
   * For example, scheduled at t, a check at t + 29 999 ms passes and one at t + 30 000 ms fails.
   */
  fun isRequestScheduled(): Boolean = System.currentTimeMillis() - scheduledAt < SCHEDULED_REQUEST_TIMEOUT_MS

  companion object {
    private const val SCHEDULED_REQUEST_TIMEOUT_MS = 30_000L
    private const val EXAMPLES_PATH = "/http-client/examples"
    private const val EXAMPLE_SERVER_VARIABLE = "{{\$exampleServer}}"

    @JvmStatic
    fun getInstance(): HttpClientExampleServerManager = service()

    /** The value of `{{$exampleServer}}`: scheme, host, port and path of the examples on the built-in server. */
    @JvmStatic
    fun getExampleServerAddress(): String = "http://localhost:${BuiltInServerManager.getInstance().waitForStart().port}$EXAMPLES_PATH"

    /** Shows the examples server address in [url] as the variable it was written with. */
    @JvmStatic
    fun hideExampleServerAddress(url: String): String = url.replace(getExampleServerAddress(), EXAMPLE_SERVER_VARIABLE)
  }
}
