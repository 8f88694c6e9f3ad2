// Stand-in for the host IDE's HTTP client framework (response of a request): only the members this code calls.
package io.ktor.client.statement

class HttpStatusCode(val value: Int, val description: String)

class Headers(private val values: Map<String, List<String>>) {
  fun forEach(body: (String, List<String>) -> Unit) = values.forEach { (name, list) -> body(name, list) }
}

class HttpResponse(val status: HttpStatusCode, val headers: Headers, internal val body: String)

suspend fun HttpResponse.bodyAsText(): String = body
