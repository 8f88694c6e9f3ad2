/*
 * Mirrors pin-to-top changes from the protocol model into the project's pin-to-top manager. Each
 * add or remove signal is turned into a PinnedItemInfo built from the parent tag and member name,
 * then applied to the manager.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.xdebugger.impl.pinned.items.PinnedItemInfo
import com.intellij.xdebugger.impl.pinned.items.XDebuggerPinToTopManager
import com.jetbrains.rd.ide.model.CodeWithMePinToTopModel
import com.jetbrains.rd.ide.model.PinToTopInfo
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientPinToTopListener : SolutionExtListener<CodeWithMePinToTopModel> {
  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: CodeWithMePinToTopModel) {
    val pinToTopManager = XDebuggerPinToTopManager.getInstance(session.project)

    // Both subscriptions are bound to the extension lifetime passed in, so they stop when that
    // lifetime ends.
    model.addPinToTopInfo.advise(lifetime) { parentTagAndMemberName: PinToTopInfo ->
      pinToTopManager.addItemInfo(PinnedItemInfo(parentTagAndMemberName.parentTag, parentTagAndMemberName.memberName))
    }
    model.removePinToTopInfo.advise(lifetime) { parentTagAndMemberName: PinToTopInfo ->
      pinToTopManager.removeItemInfo(PinnedItemInfo(parentTagAndMemberName.parentTag, parentTagAndMemberName.memberName))
    }
  }
}
