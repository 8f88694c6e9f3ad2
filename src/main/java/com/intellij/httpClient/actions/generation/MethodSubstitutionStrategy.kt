package com.intellij.httpClient.actions.generation

/** Which of a URL's methods become requests: each method given here starts one request. */
fun interface MethodSubstitutionStrategy {
  fun getMethodsForRequest(info: HttpRequestUrlPathInfo): List<RequestMethod>

  /** The method of a request line, written before its URL. */
  class RequestMethod(val name: String) {
    fun appendTo(builder: StringBuilder) {
      // The trailing space separates the method from the URL that follows it on the request line.
      builder.append(name).append(' ')
    }
  }

  companion object {
    /** One request for every method of the URL. */
    val ALL_METHODS: MethodSubstitutionStrategy = MethodSubstitutionStrategy { info -> info.methods.map(::RequestMethod) }
  }
}
