package com.intellij.httpClient.actions.generation

/** The generation requests made from some endpoints, and why the others gave none. */
open class MaybeHttpRequestUrlsGenerationRequest(
  open val requests: List<HttpRequestUrlsGenerationRequest>,
  open val errors: HttpRequestPresentableError?,
) {
  /**
   * Destructuring reads through the open properties, so the lazy subclass computes on first use.
   */
  operator fun component1(): List<HttpRequestUrlsGenerationRequest> = requests
  operator fun component2(): HttpRequestPresentableError? = errors
}

/** Made on first use, e.g. when a gutter item's tooltip is shown or it is clicked. */
class LazyHttpRequestUrlsGenerationRequests(compute: () -> MaybeHttpRequestUrlsGenerationRequest)
  : MaybeHttpRequestUrlsGenerationRequest(emptyList(), null) {
  /**
   * lazy's default mode computes once, even across threads; the superclass's empty values are
   * never read.
   */
  private val computed by lazy(compute)
  override val requests: List<HttpRequestUrlsGenerationRequest> get() = computed.requests
  override val errors: HttpRequestPresentableError? get() = computed.errors
}
