// Stand-in for the host IDE's access to front-end sessions: only the members this code calls.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rdclient.connection.ClientSessionListener

private val SESSION = Key.create<ClientProjectSession>("frontend.project.session")
private val SESSION_LISTENERS = ExtensionPointName<ClientSessionListener>("com.intellij.clientSessionListener")

/** The project's session; the first use creates it and tells the registered session listeners. */
val Project.frontendProjectSession: ClientProjectSession
  get() {
    getUserData(SESSION)?.let { return it }
    val session = synchronized(this) {
      getUserData(SESSION)?.let { return it }
      ClientProjectSession(this).also { putUserData(SESSION, it) }
    }
    SESSION_LISTENERS.extensionList.forEach { it.projectSessionInitialized(session.lifetime, session) }
    return session
  }

@JvmName("frontendProjectSession")
fun Project.getFrontendProjectSession(): ClientProjectSession = frontendProjectSession

val ClientProjectSession.protocolModel: Solution get() = solution
