// Stand-in for the host IDE's URL resolver: only the members this code calls. The URL targets of a project are the
// endpoints of its OpenAPI files (OpenApiSpecifications).
package com.intellij.microservices.url

import com.intellij.microservices.oas.OpenApiSpecifications
import com.intellij.openapi.project.Project

class UrlResolverManager private constructor(private val project: Project) {
  /** An authority that URLs of [scheme] are known to go to. */
  class Authority(val text: String)

  fun getVariants(): List<UrlTargetInfo> = OpenApiSpecifications.urlTargets(project)

  fun getAuthorityHints(scheme: String): List<Authority> =
    getVariants().filter { scheme in it.schemes }.flatMap { it.authorities }.distinct().map(::Authority)

  /** The targets whose path matches [path]: the same number of segments, each equal or a variable of either side. */
  fun resolve(path: UrlPath): List<UrlTargetInfo> = getVariants().filter { target ->
    target.path.segments.size == path.segments.size && target.path.segments.zip(path.segments).all { (a, b) ->
      a is UrlPath.PathSegment.Variable || b is UrlPath.PathSegment.Variable ||
      (a as UrlPath.PathSegment.Exact).value == (b as UrlPath.PathSegment.Exact).value
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UrlResolverManager = UrlResolverManager(project)
  }
}
