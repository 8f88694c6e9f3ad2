// Stand-in for the host IDE's listener of client sessions: only the members this code calls.
package com.jetbrains.rdclient.connection

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.util.lifetime.Lifetime

interface ClientSessionListener {
  fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession)
}
