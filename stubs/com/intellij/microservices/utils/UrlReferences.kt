// Stand-in for the host IDE's URL reference helpers: only the members this code calls. A request target's URL path
// refers to the URL targets it resolves to.
package com.intellij.microservices.utils

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.microservices.url.references.UrlPathReferenceUnifiedPomTarget
import com.intellij.psi.PsiElement

/** The reference of the last segment of the URL path written in this element, if it has a path. */
fun PsiElement.getLastUrlPathReference(): UrlPathReference? {
  val path = Regex("^(?:[a-zA-Z]+://)?[^/?#]*(/[^?#]*)").find(text.trim())?.groupValues?.get(1) ?: return null
  val segments = UrlPath.fromExactString(path).segments.map {
    if (it is UrlPath.PathSegment.Exact && it.value.startsWith("{{")) UrlPath.PathSegment.Variable(it.value) else it
  }
  return UrlPathReference(UrlPathReferenceUnifiedPomTarget(UrlResolverManager.getInstance(project).resolve(UrlPath(segments))))
}
