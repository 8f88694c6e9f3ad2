// Stand-in for the host IDE's HTTP client framework (error status exception): only the members this code calls.
package io.ktor.client.plugins

import io.ktor.client.statement.HttpResponse

class ClientRequestException(val response: HttpResponse) :
  IllegalStateException("Client request invalid: ${response.status.value} ${response.status.description}")
