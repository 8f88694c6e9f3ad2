// Stand-in for the host IDE's messages of the split front end: only the members this code calls.
package com.jetbrains.thinclient

object PlatformFrontendSplitBundle {
  private val messages = mapOf(
    "debugger.task.canceled" to "The task was cancelled",
    "debugger.dialog.message.unexpected.fullvaluestartevalcallresult.value" to "The back end gave neither a value nor an error",
    "debugger.dialog.message.error.on.fullvalueevaluator.evaluation" to "Error on evaluation of the full value: {0}",
  )

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = java.text.MessageFormat.format(messages[key] ?: key, *params)
}
