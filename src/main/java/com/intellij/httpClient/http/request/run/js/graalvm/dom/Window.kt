/*
 * Supplies JavaScript btoa and atob to scripts: each Base64-encodes or decodes its first argument
 * as UTF-8 text. A missing argument or bad input is reported by evaluating a JavaScript throw in
 * the context, and the function then returns null.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom

import java.util.Base64

import org.graalvm.polyglot.Value

internal class Window {
  companion object {
    @JvmStatic
    fun btoa(vararg str: Value): String? {
      if (str.isEmpty()) {
        Value.asValue(1).getContext().eval("js", "throw new TypeError('Not enough arguments')")
        return null
      }
      val encoder = Base64.getEncoder()
      val encoded = encoder.encode(str.first().asString().encodeToByteArray())
      return encoded.toString(Charsets.UTF_8)
    }

    @JvmStatic
    fun atob(vararg str: Value): String? {
      if (str.isEmpty()) {
        Value.asValue(1).getContext().eval("js", "throw new TypeError('Not enough arguments')")
        return null
      }

      try {
        val decoder = Base64.getDecoder()
        val decoded = decoder.decode(str.first().asString())
        return decoded.toString(Charsets.UTF_8)
      }
      catch (e: IllegalArgumentException) {
        // Base64.getDecoder rejects characters outside the basic alphabet with
        // IllegalArgumentException, which is turned into a script-side InvalidCharacterError.
        str.first().getContext().eval("js", "throw new InvalidCharacterError()")
        return null
      }
    }
  }
}
