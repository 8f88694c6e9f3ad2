// Stand-in for the host IDE's help: only the members this code calls. The help topic is printed.
package com.intellij.openapi.help

class HelpManager {
  fun invokeHelp(id: String?) = println("[help] $id")

  companion object {
    private val instance = HelpManager()

    @JvmStatic
    fun getInstance(): HelpManager = instance
  }
}
