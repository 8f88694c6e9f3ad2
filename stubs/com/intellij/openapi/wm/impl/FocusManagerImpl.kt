// Stand-in for the host IDE's focus manager: only the members this code calls. Focus never moves here, so it has
// always settled down.
package com.intellij.openapi.wm.impl

class FocusManagerImpl private constructor() {
  fun doWhenFocusSettlesDown(runnable: Runnable) = runnable.run()

  companion object {
    private val INSTANCE = FocusManagerImpl()

    @JvmStatic
    fun getInstance(): FocusManagerImpl = INSTANCE
  }
}
