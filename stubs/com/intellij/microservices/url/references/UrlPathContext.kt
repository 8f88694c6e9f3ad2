// Stand-in for the host IDE's URL path context (a URL written in code, with what is known about it): only the members
// this code calls.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project

class UrlPathContext(
  val schemes: List<String>,
  val authorities: List<String>,
  val path: UrlPath,
  val methods: Set<String>,
  val contentTypes: Set<String>,
) {
  val isEmpty: Boolean get() = path.segments.isEmpty() && schemes.isEmpty() && authorities.isEmpty()
}

/** The URL targets that the context's path resolves to. */
fun UrlPathContext.resolveTargets(project: Project): Set<UrlTargetInfo> =
  UrlResolverManager.getInstance(project).resolve(path).filter { methods.isEmpty() || it.methods.any(methods::contains) }.toSet()
