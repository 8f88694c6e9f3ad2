package com.intellij.httpClient.http.request.run.js.rhino

/** What `client.log` and `console.log` print to: the handler's console. */
class HttpClientHandlerLogSupport(private val stdout: (String) -> Unit, private val stderr: (String) -> Unit) {
  /**
   * Each call ends its own line.
   */
  fun log(text: String) = stdout(text + "\n")

  fun error(text: String) = stderr(text + "\n")
}
