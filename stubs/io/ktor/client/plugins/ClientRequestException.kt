// Stand-in for the host IDE's HTTP client framework (error status exceptions): only the members this code calls.
package io.ktor.client.plugins

import io.ktor.client.statement.HttpResponse

/** A response with a status that is not a success, when the client expects success. */
open class ResponseException(val response: HttpResponse) :
  IllegalStateException("Response status: ${response.status.value} ${response.status.description}")

/** A response with a client error status (4xx). */
class ClientRequestException(response: HttpResponse) : ResponseException(response)
