package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.ReferencedSecret
import com.intellij.httpClient.http.request.authentication.encode
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The log of one authorization flow. Every entry logged here hides, besides its own secrets, the secrets the flow
 * knows so far (client secret, password, codes and tokens), so a request or response that carries them shows their
 * names instead, whether a secret stands as written or form-encoded (as token requests and URLs carry it). The
 * secrets of an entry (those a redirect brings) are the flow's from then on. Entries come from the flow and from the
 * browser's thread.
 */
class LoggingScope(secrets: List<ReferencedSecret>) {
  private val secrets = CopyOnWriteArrayList<ReferencedSecret>()
  private val entries = CopyOnWriteArrayList<AuthFlowLogEntry>()

  init {
    secrets.forEach { addSecret(it.name, it.value) }
  }

  val log: List<AuthFlowLogEntry> get() = entries.toList()

  fun addSecret(name: String, value: String?) {
    // Null or empty values are skipped, so an empty string never gets masked throughout the log.
    // The set keeps a single entry when encoding leaves the value unchanged.
    if (!value.isNullOrEmpty()) setOf(value, encode(value)).forEach { secrets += ReferencedSecret(name, it) }
  }

  fun log(entry: AuthFlowLogEntry) {
    entry.secrets.forEach { addSecret(it.name, it.value) }
    // Each entry gets a snapshot of the secrets known at logging time, its own included. Secrets
    // learned later do not reach entries already logged.
    entries += entry.withSecrets(secrets.toList())
  }
}
