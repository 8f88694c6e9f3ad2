// Stand-in for the host IDE's debugger implementation (debugger settings): only the members this code calls.
package com.intellij.xdebugger.impl.settings

class XDebuggerGeneralSettings {
  var isShowDebuggerOnBreakpoint: Boolean = true
}

class XDebuggerSettingManagerImpl private constructor() {
  val generalSettings = XDebuggerGeneralSettings()

  companion object {
    private val INSTANCE = XDebuggerSettingManagerImpl()

    @JvmStatic
    fun getInstanceImpl(): XDebuggerSettingManagerImpl = INSTANCE
  }
}
