// Stand-in for the host IDE's embedded browser engine: only the members this code calls.
package org.cef.browser

/** A frame of a page; [url] is the address it shows. */
class CefFrame(val isMain: Boolean) {
  /**
   * A settable field here, unlike JCEF, where CefFrame is an interface read through getURL().
   */
  @Volatile var url: String = ""
}
