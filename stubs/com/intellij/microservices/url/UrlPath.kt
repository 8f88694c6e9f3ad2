// Stand-in for the host IDE's URL path model: only the members this code calls.
package com.intellij.microservices.url

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    class Exact(val value: String) : PathSegment()
    class Variable(val variableName: String) : PathSegment()
  }

  /** The path with its variables as `{name}`. */
  fun getPresentation(): String = segments.joinToString("/", prefix = "/") {
    when (it) {
      is PathSegment.Exact -> it.value
      is PathSegment.Variable -> "{${it.variableName}}"
    }
  }

  companion object {
    /** Segments of [path] split at `/`; a segment `{name}` is a variable. */
    @JvmStatic
    fun fromExactString(path: String): UrlPath = UrlPath(path.removePrefix("/").split('/').filter { it.isNotEmpty() }.map {
      if (it.length > 2 && it.startsWith("{") && it.endsWith("}")) PathSegment.Variable(it.substring(1, it.length - 1))
      else PathSegment.Exact(it)
    })
  }
}
