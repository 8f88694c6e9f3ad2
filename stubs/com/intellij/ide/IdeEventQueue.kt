// Stand-in for the host IDE's event queue: only the members this code calls. No user input event is ever being
// dispatched here.
package com.intellij.ide

import java.awt.AWTEvent

class IdeEventQueue private constructor() {
  val trueCurrentEvent: AWTEvent? get() = null

  companion object {
    private val INSTANCE = IdeEventQueue()

    @JvmStatic
    fun getInstance(): IdeEventQueue = INSTANCE
  }
}
