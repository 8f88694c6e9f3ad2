// Stand-in for the host IDE's built-in server message clients: only the members this code calls.
package org.jetbrains.io.jsonRpc

import com.intellij.openapi.util.UserDataHolderBase
import io.netty.channel.Channel

abstract class Client protected constructor(val channel: Channel) : UserDataHolderBase()

/** Receives each text message that a client sends. */
fun interface MessageServer {
  fun messageReceived(client: Client, message: CharSequence)
}
