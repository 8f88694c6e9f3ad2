/*
 * Strips a leading `?`, splits on `&` and drops empty pieces, then URL-decodes each name and value
 * as UTF-8 into a two-element array.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import java.net.URLDecoder
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable

/** Parses the query of `new URLSearchParams(query)` into its [name, value] pairs. */
object HttpClientUrlSearchParamsSupport {
  @JvmStatic
  fun create(context: Context, query: Any): Scriptable {
    val scope = context.initStandardObjects()
    val pairs = Context.toString(query).removePrefix("?").split('&').filter { it.isNotEmpty() }.map {
      // `a=1=2` gives name `a` and value `1=2`; a bare `flag` gives an empty value.
      val name = it.substringBefore('=')
      val value = it.substringAfter('=', "")
      context.newArray(scope, arrayOf<Any>(URLDecoder.decode(name, Charsets.UTF_8), URLDecoder.decode(value, Charsets.UTF_8)))
    }
    return context.newArray(scope, pairs.toTypedArray<Any>())
  }
}
