package com.intellij.httpClient.actions.generation

/**
 * One URL of a generation request: its path text (`/users/{{id}}`) and HTTP methods. The query parameters and the request
 * body are computed under a read action, before the requests are written ([Computed]).
 */
sealed class HttpRequestUrlPathInfo(val url: String, val methods: List<String>) {
  abstract fun compute(): Computed

  /**
   * computation receives this Lazy, so the Computed can keep it as baseInfo and reuse its url and
   * methods.
   */
  class Lazy(url: String, methods: List<String>, private val computation: (Lazy) -> Computed) : HttpRequestUrlPathInfo(url, methods) {
    override fun compute(): Computed = computation(this)
  }

  class Computed(
    val baseInfo: HttpRequestUrlPathInfo,
    url: String,
    methods: List<String>,
    val queryParameters: HttpRequestUrlQueryParameters,
    val requestBody: RequestBody,
  ) : HttpRequestUrlPathInfo(url, methods) {
    /**
     * Already computed, so this returns the same instance at no cost.
     */
    override fun compute(): Computed = this

    /**
     * Example: `GET|POST /users/{{id}} {limit=INTEGER}` followed by the body's text.
     */
    override fun toString(): String = "${methods.joinToString("|")} $url ${queryParameters.parameters} $requestBody"
  }

  override fun toString(): String = "${methods.joinToString("|")} $url"
}
