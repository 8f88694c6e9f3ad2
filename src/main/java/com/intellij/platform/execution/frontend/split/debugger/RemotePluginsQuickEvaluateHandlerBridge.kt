package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler

/** Quick evaluation in lux mode: the back end draws its value hints, so nothing is evaluated on the front end. */
internal class RemotePluginsQuickEvaluateHandlerBridge : QuickEvaluateHandler()
