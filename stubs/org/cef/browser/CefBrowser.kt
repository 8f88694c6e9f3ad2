// Stand-in for the host IDE's embedded browser engine: only the members this code calls.
package org.cef.browser

/** A browser of the engine. */
interface CefBrowser
