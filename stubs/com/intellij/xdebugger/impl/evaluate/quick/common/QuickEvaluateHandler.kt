// Stand-in for the host IDE's debugger implementation (quick evaluation in the editor): only the members this code calls.
package com.intellij.xdebugger.impl.evaluate.quick.common

abstract class QuickEvaluateHandler
