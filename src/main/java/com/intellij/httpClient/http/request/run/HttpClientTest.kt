package com.intellij.httpClient.http.request.run

/** A test a response handler defined with `client.test`; [run] throws when it fails. */
interface HttpClientTest {
  val name: String

  /** Where the test is defined, for the test tree; null when unknown. */
  val locationHint: String?

  suspend fun run()
}
