/*
 * Converts the map from request identities to HTTP Client tab states to and from an XML string for
 * settings serialization. Writing stores each identity's hash and non-blank cached request text as
 * the key and value attributes of entry elements. Reading rebuilds each state from such a pair
 * with 0L and false as its other arguments, so only the cached text survives a round trip. Input
 * that fails to load as XML is logged and replaced by a fresh default container.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.JDOMUtil
import com.intellij.util.xmlb.Converter
import org.jdom.Element
import org.jdom.JDOMException
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentMap

class RequestDataConverter : Converter<MutableMap<HttpRequestIdentity, HttpClientTabState>>() {

  override fun fromString(value: String): MutableMap<HttpRequestIdentity, HttpClientTabState> = runCatching {
    parseCompositeStateFromString(value)
  }.getOrElse { error ->
    if (error is IOException || error is JDOMException) {
      Logger.getInstance(MethodHandles.lookup().lookupClass()).warnWithDebug("Unable to load HTTP Client tab state: ${error.message}. Requests will be generated again.", error)
      createDefaultStateContainer()
    }
    else throw error
  }

  private fun parseCompositeStateFromString(value: String): ConcurrentMap<HttpRequestIdentity, HttpClientTabState> {
    val requestsMap = createDefaultStateContainer()
    val jdomElement = JDOMUtil.load(value).children
      .mapNotNull {
        // Entries whose key or value is empty are skipped.
        val cachedIdentity = it.getAttributeValue("key").ifEmpty { null } ?: return@mapNotNull null
        val cachedRequestText = it.getAttributeValue("value").ifEmpty { null } ?: return@mapNotNull null

        return@mapNotNull cachedIdentity to cachedRequestText
      }

    jdomElement.forEach { (cachedIdentity, cachedRequestText) ->
      requestsMap[HttpRequestIdentity(cachedIdentity)] = HttpClientTabState(cachedRequestText, 0L, false)
    }

    return requestsMap
  }

  override fun toString(value: MutableMap<HttpRequestIdentity, HttpClientTabState>): String {
    val element = Element("CachedHttpClientTabRequests")
    value.asSequence().mapNotNull { (identity, state) ->
      val cachedIdentity = identity.identityHash
      // Null or blank cached text drops the whole entry, so such states are not persisted.
      val cachedRequestText = state.cachedRequestText?.ifBlank { null }

      return@mapNotNull if (cachedRequestText != null) {
        cachedIdentity to cachedRequestText
      }
      else null
    }.forEach { (cachedIdentity, cachedRequestText) ->
      element.addContent(Element("entry").also {
        it.setAttribute("key", cachedIdentity)
        it.setAttribute("value", cachedRequestText)
      })
    }

    return JDOMUtil.write(element)
  }
}
