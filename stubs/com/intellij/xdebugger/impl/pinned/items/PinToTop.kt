// Stand-in for the host IDE's debugger implementation (pinned members of the variables tree): only the members this code calls.
package com.intellij.xdebugger.impl.pinned.items

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArraySet

interface PinToTopValue {
  fun canBePinned(): Boolean = true
}

interface PinToTopMemberValue : PinToTopValue {
  val customMemberName: String? get() = null
  val customParentTag: String? get() = null
  val isPinned: Boolean? get() = null
}

interface PinToTopParentValue {
  val tag: String?
}

data class PinnedItemInfo(val parentTag: String, val memberName: String)

/** The pinned members: a member is pinned for the parent tag it is shown under. */
@Service(Service.Level.PROJECT)
class XDebuggerPinToTopManager(project: Project) {
  private val items = CopyOnWriteArraySet<PinnedItemInfo>()

  fun addItemInfo(info: PinnedItemInfo) {
    items.add(info)
  }

  fun removeItemInfo(info: PinnedItemInfo) {
    items.remove(info)
  }

  fun isItemPinned(info: PinnedItemInfo): Boolean = info in items

  companion object {
    @JvmStatic
    fun getInstance(project: Project): XDebuggerPinToTopManager = project.getService(XDebuggerPinToTopManager::class.java)
  }
}
