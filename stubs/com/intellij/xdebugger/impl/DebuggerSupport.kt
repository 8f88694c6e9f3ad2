// Stand-in for the host IDE's debugger implementation (debugger support of a language): only the members this code calls.
package com.intellij.xdebugger.impl

import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler

abstract class DebuggerSupport {
  abstract fun getQuickEvaluateHandler(): QuickEvaluateHandler
}
