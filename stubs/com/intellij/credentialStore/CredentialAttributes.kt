// Stand-in for the host IDE's credential attributes: only the members this code calls.
package com.intellij.credentialStore

/** Names one entry of the password store. */
data class CredentialAttributes(val serviceName: String)

/** The password store's service name for [key] of a [subsystem]. */
fun generateServiceName(subsystem: String, key: String): String = "$subsystem — $key"
