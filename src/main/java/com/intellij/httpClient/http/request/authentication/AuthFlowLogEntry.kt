package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.execution.RestClientRequest

/** A value of an authorization flow that the log must not show, under the name it goes by. */
data class ReferencedSecret(val name: String, val value: String)

/**
 * One step of an authorization flow as its log shows it: browser pages, requests to the authorization server, and
 * stages and errors of the flow. [secrets] are hidden wherever the entry is shown.
 */
sealed class AuthFlowLogEntry {
  /**
   * Set after construction, so every entry type can carry secrets without a parameter of its own.
   */
  var secrets: List<ReferencedSecret> = emptyList()
    private set

  /**
   * Changes this entry and answers it, not a copy; an entry shared between logs shares its
   * secrets.
   */
  fun withSecrets(secrets: List<ReferencedSecret>): AuthFlowLogEntry = apply { this.secrets = secrets }

  sealed class Browser : AuthFlowLogEntry() {
    class PageLoading(val redirect: Boolean, val url: String) : Browser()

    class PageLoaded(val code: Int, val url: String) : Browser()

    class PageLoadingFailed(val url: String, val cause: String? = null) : Browser()

    /** The user closed the browser; [considerError] when the flow cannot go on without it. */
    class BrowserDeclined(val considerError: Boolean) : Browser()

    class RedirectHandled(val redirectUrl: String) : Browser()
  }

  sealed class Request : AuthFlowLogEntry() {
    class RequestSent(val request: RestClientRequest) : Request()

    class ResponseReceived(val status: Int, val mimeType: String?, val response: String) : Request()
  }

  sealed class Log : AuthFlowLogEntry() {
    class Stage(val title: String) : Log()

    class Error(val text: String) : Log()
  }
}

/** Why an authorization could not be obtained. */
class AuthFlowError(val description: String)

/** What preparing the authorizations of a request gave: its errors and its log. */
data class AuthPreparationResult(val errors: List<AuthFlowError>, val log: List<AuthFlowLogEntry>)
