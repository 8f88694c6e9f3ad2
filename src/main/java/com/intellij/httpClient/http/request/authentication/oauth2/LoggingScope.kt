package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.ReferencedSecret
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The log of one authorization flow. Every entry logged here hides, besides its own secrets, the secrets the flow
 * knows so far (client secret, password, codes and tokens), so a request or response that carries them shows their
 * names instead. Entries come from the flow and from the browser's thread.
 */
class LoggingScope(secrets: List<ReferencedSecret>) {
  private val secrets = CopyOnWriteArrayList(secrets)
  private val entries = CopyOnWriteArrayList<AuthFlowLogEntry>()

  val log: List<AuthFlowLogEntry> get() = entries.toList()

  fun addSecret(name: String, value: String?) {
    if (!value.isNullOrEmpty()) secrets += ReferencedSecret(name, value)
  }

  fun log(entry: AuthFlowLogEntry) {
    entries += entry.withSecrets(entry.secrets + secrets)
  }
}
