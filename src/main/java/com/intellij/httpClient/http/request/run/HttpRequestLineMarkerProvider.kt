package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

object HttpRequestLineMarkerProvider {
  /** The leaf a request starts with carries its run marker, so each request gets one. */
  @JvmStatic
  fun isHttpRequestRunElement(element: PsiElement): Boolean {
    // Only non-empty leaves qualify, so the marker sits on one token and not on the enclosing
    // elements that start at the same offset.
    if (element.firstChild != null || element.textLength == 0) return false
    val request = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true) ?: return false
    // Only the leaf at the request's start offset matches; every other leaf inside the request is
    // rejected.
    return request.textRange.startOffset == element.textRange.startOffset
  }
}
