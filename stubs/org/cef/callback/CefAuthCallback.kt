// Stand-in for the host IDE's embedded browser engine: only the members this code calls.
package org.cef.callback

/** Answers a server's request for credentials. */
interface CefAuthCallback {
  @Suppress("FunctionName")
  fun Continue(username: String, password: String)

  fun cancel()
}
