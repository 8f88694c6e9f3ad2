/*
 * Declares a file-private logger named after RemotePluginsQuickEvaluateHandlerBridge.
 */
@file:JvmName("ThinClientLuxDebuggerSupportKt")

package com.intellij.platform.execution.frontend.split.debugger

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

private val LOG: KLogger = KLoggers.logger(RemotePluginsQuickEvaluateHandlerBridge::class)
