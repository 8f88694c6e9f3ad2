package com.intellij.httpClient.http.request

import com.intellij.psi.PsiElement

/**
 * Where a placeholder stands: in a PSI element or in an external file, at an offset. The same key means the same
 * placeholder, so a value computed for it (a dynamic variable) can be reused.
 */
data class HttpRequestVariableSubstitutionKey(val place: Any, val offset: Int) {
  fun interface KeyFactory {
    fun withOffset(offset: Int): HttpRequestVariableSubstitutionKey
  }

  companion object {
    /**
     * Keys are equal when places are equal and offsets match. An element, an Int offset and a URL
     * string never equal one another, so the three factories' keys never collide.
     */
    @JvmStatic
    fun insideElementKeyFactory(element: PsiElement): KeyFactory = KeyFactory { HttpRequestVariableSubstitutionKey(element, it) }

    /** In the element that starts at [elementOffset] of its file (a message part of a streaming request). */
    @JvmStatic
    fun insideElementWithOffsetKeyFactory(elementOffset: Int): KeyFactory = KeyFactory { HttpRequestVariableSubstitutionKey(elementOffset, it) }

    /**
     * The URL string is the place, so the same URL at the same offset gives equal keys across
     * requests.
     */
    @JvmStatic
    fun insideExternalFileKeyFactory(url: String): KeyFactory = KeyFactory { HttpRequestVariableSubstitutionKey(url, it) }
  }
}
