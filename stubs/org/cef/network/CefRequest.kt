// Stand-in for the host IDE's embedded browser engine: only the members this code calls.
package org.cef.network

/** A navigation the browser is about to make. */
class CefRequest(val url: String, val transitionType: TransitionType) {
  enum class TransitionType(val isRedirect: Boolean) { TT_LINK(false), TT_EXPLICIT(false), TT_SERVER_REDIRECT(true) }
}
